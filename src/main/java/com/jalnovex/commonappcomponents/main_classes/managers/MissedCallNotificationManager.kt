/*
 * Shows the missed-call notification under one fixed id, so a new missed call replaces the
 * previous notification instead of adding another. The tap target comes from
 * startActivityIntentProvider, which must be set before showMissedCallNotification is called or
 * nothing is shown. On Android O and later the high-importance channel is created on every call,
 * before the notification is built.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.CallModel

object MissedCallNotificationManager {
    const val NOTIFICATION_ID = 125

    /**
     * Its startActivityIntent is read on every call, so the tap target can change between
     * notifications.
     */
    var startActivityIntentProvider: StartActivityIntentProvider? = null

    fun showMissedCallNotification(number: String?, sipDisplayName: String, call: CallModel?) {
        val context = C.appContext!!
        val resId = Images.status_bar_icon
        val packageName = C.appContext!!.packageName
        if (startActivityIntentProvider == null) {
            return
        }
        val resultIntent = startActivityIntentProvider!!.startActivityIntent

        val importance = NotificationManager.IMPORTANCE_HIGH //Set the notification importance
        val builder: NotificationCompat.Builder

        val channelId: String
        // Channels exist only from API 26; creating an existing channel id again does not change
        // its importance. Each call also deletes the channel ending in channelid3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "$packageName.channelid14"
            val description = Constants.appName + " missed calls"

            val approveChannel = NotificationChannel(
                channelId,
                description,
                importance
            )
            approveChannel.lightColor = Color.BLUE //Set notification light color to blue
            approveChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(approveChannel)
            notificationManager.deleteNotificationChannel("$packageName.channelid3")
        } else {
            channelId = "channel_whatever"
        }
        // The current time in milliseconds, truncated to Int, is used as the request code, and
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same code.
        val resultPendingIntent = PendingIntent.getActivity(
            context, System.currentTimeMillis()
                .toInt(), resultIntent, PendingIntent.FLAG_CANCEL_CURRENT
        )
        builder = NotificationCompat.Builder(context, channelId)
        builder.setContentIntent(resultPendingIntent)
            .setSmallIcon(resId)
            .setTicker(Constants.appName)
            .setContentTitle(R.string.missed_call.stringFromRes())
            .setContentText(
                if (call != null) call.displayName else if (TextUtils.isEmpty(sipDisplayName)) number else sipDisplayName
            )
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_MAX)
            .setLights(Color.BLUE, 1500, 800)

        // Add as notification
        val notificationManager = NotificationManagerCompat.from(context)
        val notification = builder.build()
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Supplies the Intent that the notification's PendingIntent opens when tapped.
     */
    interface StartActivityIntentProvider {
        val startActivityIntent: Intent?
    }
}
