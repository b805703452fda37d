// Stand-in for Firebase instance ids (push registration needs Google's servers and Play services), not the real library.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstanceId private constructor() {
    /**
     * New for each process; Firebase keeps the id across restarts.
     */
    private val id = UUID.randomUUID().toString()

    /** A finished task whose result carries this process's locally made id. */
    val instanceId: Task<InstanceIdResult> get() = Task.forResult(InstanceIdResult(id))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}

class InstanceIdResult internal constructor(val token: String)
