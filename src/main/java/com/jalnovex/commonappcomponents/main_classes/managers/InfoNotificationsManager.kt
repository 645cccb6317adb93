/*
 * Shows one informational notification at a time, using a fixed id, so each call replaces the
 * previous one. Each call sets high priority, the bundled incoming sound, vibration, blue lights
 * and expandable text, and tapping it opens the given intent. On Android O and later,
 * showInfoNotification first calls manageNotificationChannel to create the channel and get its id.
 * Both methods need C.appContext to be set before they run.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.Raws

class InfoNotificationsManager private constructor() {

    companion object {
        /**
         * A single fixed id is why a new notification replaces the old one instead of stacking.
         */
        private const val INFO_NOTIFICATION_ID = 13
        private var sInstance: InfoNotificationsManager? = null

        /**
         * Lazily creates the instance; after the first call it never returns null, despite the
         * nullable type.
         */
        fun getInstance(): InfoNotificationsManager? {
            if (sInstance == null) {
                sInstance = InfoNotificationsManager()
            }
            return sInstance
        }
    }

    fun showInfoNotification(text: String, openIntent: Intent?) {
        val context: Context = C.appContext!!

        // The same sound URI goes to the channel and to the builder, because on O and later the
        // channel's sound is played and before O the builder's sound is used.
        val sound = Uri.parse("android.resource://" + context.packageName + "/" + Raws.chat_incoming_sound)
        val channelId = manageNotificationChannel(sound)
        val builder = NotificationCompat.Builder(context, channelId)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(context.resources.getString(R.string.app_name))
                .setAutoCancel(true)
                .setLights(Color.BLUE, 1500, 800)
        builder.setContentText(text)
                .setSound(sound)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
        builder.setSmallIcon(Images.status_bar_icon)
                .setShowWhen(true)

        builder.setStyle(NotificationCompat.BigTextStyle().bigText(text))

        builder.setDefaults(Notification.DEFAULT_VIBRATE)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras with each call.
        val contentIntent = PendingIntent.getActivity(context, 0,
                openIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(contentIntent)
        val notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(context)
        // Cancelling first makes the new notification post fresh rather than silently update the
        // one already shown.
        notificationManager.cancel(INFO_NOTIFICATION_ID)

        notificationManager.notify(INFO_NOTIFICATION_ID, notification)
    }

    /**
     * Returns the channel id that the builder must use; on O and later the channel exists before
     * the notification is built.
     */
    private fun manageNotificationChannel(soundUri: Uri): String {

        val channelId: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val context: Context = C.appContext!!

            // Apps cannot change a channel's sound or importance once it is created, so these
            // settings take effect only under a channel id that has not been created before.
            channelId = context.packageName + ".channelid16"
            val channelName = context.resources.getString(R.string.app_name) + " info notifications service"
            val channelImportance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, channelName, channelImportance)
            mChannel.lightColor = Color.BLUE
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
            mChannel.setSound(soundUri, audioAttributes)
            mChannel.enableVibration(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = (context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            // Called on every notification; creating a channel that already exists does not reset
            // settings the user changed.
            notificationManager.createNotificationChannel(mChannel)

            // delete old channel
            var oldChannelId = context.packageName + ".channelid7"
            notificationManager.deleteNotificationChannel(oldChannelId)
        } else {
            // Below O the builder ignores the channel id, so any value works here.
            channelId = "channel"
        }
        return channelId
    }
}
