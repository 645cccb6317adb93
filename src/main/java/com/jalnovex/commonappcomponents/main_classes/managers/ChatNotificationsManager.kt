/*
 * Posts and removes high-priority chat notifications, keyed by the tag "chat" and the source id.
 * Both public show methods lead to one private builder. It creates the channel, wraps a start
 * intent in a pending intent and posts the notification. Cancelling uses the same tag and id, so
 * it removes what show posted.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.Images

/**
 * Chat message and invite notifications, one per source (the source id is the notification id),
 * so a newer message of the same chat replaces the older one. Tapping one opens the app's start
 * activity with "open-chats" and "source-id", which MainActivity turns into that chat.
 */
class ChatNotificationsManager private constructor() {

    fun showMessageNotification(title: String?, text: String?, sourceId: Long) {
        show(title, text, sourceId)
    }

    /**
     * Takes its arguments in a different order from showMessageNotification, but the invite is
     * shown the same way as a message.
     */
    fun showInviteNotification(title: String?, sourceId: Long, text: String?) {
        show(title, text, sourceId)
    }

    fun cancelNotification(sourceId: Long) {
        val context = C.appContext ?: return
        // toInt() keeps only the low 32 bits of the source id, so ids that differ only above those
        // bits share one notification.
        NotificationManagerCompat.from(context).cancel(TAG, sourceId.toInt())
    }

    private fun show(title: String?, text: String?, sourceId: Long) {
        val context = C.appContext ?: return
        val channelId = "${context.packageName}.chat_messages"
        // Channels exist only from Android O on; creating the same channel id again on each call
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, Constants.appName + " messages", NotificationManager.IMPORTANCE_HIGH)
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        // Copies the provider's start intent, or the launch intent, or an empty one, then adds the
        // extras to the copy.
        val intent = Intent(MissedCallNotificationManager.startActivityIntentProvider?.startActivityIntent
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent())
            .putExtra("open-chats", true)
            .putExtra("source-id", sourceId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Using the source id as the request code gives one pending intent per chat, and
        // FLAG_UPDATE_CURRENT puts the latest extras into it.
        val pendingIntent = PendingIntent.getActivity(context, sourceId.toInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(Images.status_bar_icon)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        NotificationManagerCompat.from(context).notify(TAG, sourceId.toInt(), notification)
    }

    companion object {
        private const val TAG = "chat"

        val instance: ChatNotificationsManager? = ChatNotificationsManager()
    }
}
