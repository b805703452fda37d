// Stand-in for Firebase Cloud Messaging (push needs Google's servers and Play services), not the real library.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Nothing pushes here: a run delivers a message by calling onMessageReceived(RemoteMessage(...)). */
abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }
}

/** A data message: its key/value pairs. */
class RemoteMessage(data: Map<String, String>) {
    val data: Map<String, String> = HashMap(data)

    override fun toString(): String = "RemoteMessage(data=$data)"
}
