/*
 * Turns incoming Firebase data messages into system notifications. Each message first makes sure a
 * high-importance channel exists on Android O and later. It then reads notification_type,
 * notification_id, title and body from the data map and picks one of three builders: a big-picture
 * notification that opens MainActivity, a winner notification that opens DailyWinnerListActivity,
 * or a default one that opens MainActivity in a fresh task. The picture case downloads its image
 * through getBitmapFromUrl before posting. Any exception during parsing or posting is caught and
 * passed to logMessage, so a bad payload yields no notification rather than a crash.
 */
package com.velbelia.livon.missnepal.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.ui.DailyWinnerListActivity
import com.velbelia.livon.missnepal.ui.missnepalarchive.MainActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class AppFireBaseMessagingService : FirebaseMessagingService() {

    /**
     * The channel and every builder use this id, so all notifications from this service post to
     * the one channel set up in onMessageReceived.
     */
    private val channelId = "livon_life_chhanel"
    private lateinit var notificationManager :NotificationManager
    /**
     * These lateinit fields are overwritten on every message, and each is assigned before it is
     * read within the same call; imageUrl is set only in the picture branch.
     */
    lateinit var title :String
    lateinit var body :String
    lateinit var imageUrl :String
    lateinit var notificationType:String
    lateinit var notificationId:String
    /**
     * The channel block must run before any notify call, because on O and later a notification
     * posted to a channel id that does not exist is not shown.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val existingChannel : NotificationChannel?= notificationManager.getNotificationChannel(channelId)
            // The channel is built only when it is absent, and an existing channel is left as it
            // is, so changes to the settings below do not reach devices that already have it.
            if(null==existingChannel){
                val audioAttr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
                val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                // Entries alternate wait and vibrate times in milliseconds: start at once, buzz
                // 400, pause 200, buzz 400.
                val mVibratePattern = longArrayOf(0, 400, 200, 400)
                // Create the NotificationChannel
                val channel = NotificationChannel(channelId, getString(R.string.notifications_admin_channel_name), NotificationManager.IMPORTANCE_HIGH)
                channel.importance = NotificationManager.IMPORTANCE_HIGH
                channel.enableLights(true)
                channel.lightColor = Color.RED
                channel.enableVibration(true)
                channel.setSound(notificationSound,audioAttr)
                channel.vibrationPattern = mVibratePattern
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager =  getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }
        try{
            logMessage(javaClass, remoteMessage.toString())
            // A missing key gives a null lookup whose toString() is the string "null", so an
            // absent type falls through to the default branch.
            notificationType = (remoteMessage.data?.get("notification_type")).toString()
            // Each branch parses this with toInt(). An absent or non-numeric id throws
            // NumberFormatException, which the outer catch logs, and no notification is posted. A
            // later message with the same number replaces the notification already shown under it.
            notificationId = (remoteMessage.data?.get("notification_id")).toString()
            when{
                notificationType == "picture_notification" ->{
                    title = (remoteMessage.data?.get("title")).toString()
                    body = (remoteMessage.data?.get("body")).toString()
                    imageUrl = (remoteMessage.data?.get("image")).toString()

                    val intent = Intent(this, MainActivity::class.java)
                    // With CLEAR_TOP, a MainActivity already in the task is brought forward and
                    // the activities above it are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // FLAG_ONE_SHOT lets this PendingIntent fire only once.
                    val pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)


                    // On O and later the channel's own sound and vibration apply instead. This
                    // pattern (buzz 400, pause 200, buzz 400, pause 200, buzz 200) and the
                    // priority below take effect only on older versions.
                    val mVibratePattern = longArrayOf(0, 400, 200, 400, 200, 200)
                    val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val mBuilder = NotificationCompat.Builder(this@AppFireBaseMessagingService, channelId)
                    mBuilder.setSmallIcon(R.drawable.livon_logo_notification)
                    mBuilder.setContentTitle(title)
                    mBuilder.setContentText(body)
                    mBuilder.setAutoCancel(true)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                    }
                    mBuilder.setVibrate(mVibratePattern)
                    mBuilder.setSound(notificationSound)
                    // The image is downloaded before build() runs, so posting waits for the
                    // network fetch; a failed download yields null.
                    mBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromUrl(imageUrl)))
                    mBuilder.setContentIntent(pIntent)
                    val notificationManager = NotificationManagerCompat.from(this@AppFireBaseMessagingService)
                    notificationManager.notify(notificationId.toInt(), mBuilder.build())
                }

                notificationType == "winner" ->{
                    title = (remoteMessage.data?.get("title")).toString()
                    body = (remoteMessage.data?.get("body")).toString()

                    val intent = Intent(this, DailyWinnerListActivity::class.java)
                    // FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent but replaces its
                    // extras with this intent's.
                    val pIntent = PendingIntent.getActivity(this@AppFireBaseMessagingService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                    val mVibratePattern = longArrayOf(0, 400, 200, 400, 200, 200)
                    val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val mBuilder = NotificationCompat.Builder(this@AppFireBaseMessagingService, channelId)
                    mBuilder.setSmallIcon(R.drawable.livon_logo_notification)
                    mBuilder.setContentTitle(title)
                    mBuilder.setContentText(body)
                    mBuilder.setAutoCancel(true)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                    }
                    mBuilder.setVibrate(mVibratePattern)
                    mBuilder.setSound(notificationSound)
                    mBuilder.setStyle(NotificationCompat.BigTextStyle())
                    mBuilder.setContentIntent(pIntent)
                    val notificationManager = NotificationManagerCompat.from(this@AppFireBaseMessagingService)
                    notificationManager.notify(notificationId.toInt(), mBuilder.build())
                }else -> {
                    title = (remoteMessage.data?.get("title")).toString()
                    body = (remoteMessage.data?.get("body")).toString()
                    //Defines the activity to go on clicking on the notification
                    val intent = Intent(this, MainActivity::class.java)
                    // NEW_TASK together with CLEAR_TASK clears the task the activity would join
                    // before launching, so a tap opens MainActivity as the only activity in that
                    // task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    val pIntent = PendingIntent.getActivity(this@AppFireBaseMessagingService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

                    val mVibratePattern = longArrayOf(0, 400, 200, 400, 200, 200)
                    val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val mBuilder = NotificationCompat.Builder(this@AppFireBaseMessagingService, channelId)
                    mBuilder.setSmallIcon(R.drawable.livon_logo_notification)
                    mBuilder.setContentTitle(title)
                    mBuilder.setContentText(body)
                    mBuilder.setAutoCancel(true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
                    }
                    mBuilder.setVibrate(mVibratePattern)
                    mBuilder.setSound(notificationSound)
                    mBuilder.setStyle(NotificationCompat.BigTextStyle())
                    mBuilder.setContentIntent(pIntent)
                    val notificationManager = NotificationManagerCompat.from(this@AppFireBaseMessagingService)
                    notificationManager.notify(notificationId.toInt(), mBuilder.build())
                }
        }

        }catch (error:Exception){
            // Because Exception is caught here, a failure in one message, such as the toInt parse,
            // drops only that message and later messages are still handled.
            logMessage(javaClass, error.localizedMessage)
        }
    }
    /*
       *To get a Bitmap image from the URL received
         * */
    private fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        // Opens an HttpURLConnection, reads the response body and decodes it. A malformed address
        // or network error is an IOException and gives null; for example, a missing image key
        // arrives as the string "null", which has no protocol and fails in URL(). BitmapFactory
        // also returns null for a body it cannot decode.
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            return BitmapFactory.decodeStream(input)

        } catch (e: IOException) {
            logMessage(javaClass, e.localizedMessage)
            return null

        }

    }
}
