/*
 * Posts and clears one voice mail notification, always under the same id, so each new count
 * replaces the last. showVMNotification builds the title and count text from string resources and
 * gets a channel id from manageNotificationChannel. It adds a tap action that opens MainActivity
 * with an "open-profile" extra. On Android O and later that helper registers a high-importance
 * channel using the same raw sound. On older versions it returns a plain id, and the sound, lights
 * and vibration set on the builder apply instead. Every method reads C.appContext, which must be
 * non-null when it is called.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.Raws
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity

class VMNotificationsManager private constructor()
{
    companion object
    {
        private const val TAG = "VMNotificationsManager"

        // Shared by showVMNotification and cancelNotification, so at most one voice mail
        // notification from this class is shown at a time.
        private const val VM_NOTIFICATION_ID = Int.MAX_VALUE -1

        private var sInstance: VMNotificationsManager? = null

        // Creates the object on the first read and returns that same object on later reads.
        val instance: VMNotificationsManager?
            get()
            {
                if (sInstance == null)
                {
                    sInstance = VMNotificationsManager()
                }
                return sInstance
            }
    }
    
    /**
     * Removes the notification that showVMNotification posted under the fixed id.
     */
    fun cancelNotification()
    {
        val appContext = C.appContext!!
        val notificationManagerCompat = NotificationManagerCompat.from(appContext)
        notificationManagerCompat.cancel(VM_NOTIFICATION_ID)
    }
    
    fun showVMNotification(messagesCount: Int)
    {
        val appContext = C.appContext!!
        
        // Builds an android.resource URI from the package name and the raw resource id. It serves
        // as the channel sound on O and later, and as the builder sound below O.
        val uri = Uri.parse("android.resource://" + appContext.packageName + "/" + Raws.chat_incoming_sound)

        val title = R.string.vm_received.stringFromRes()
        // The count is turned into a string and passed as the single format argument of vm_count.
        val text = String.format(R.string.vm_count.stringFromRes(), messagesCount.toString())

        // Runs before the builder is created, so on O and later the channel exists before anything
        // is posted to it. The system does not show a notification posted to a missing channel.
        val chanelName = manageNotificationChannel(uri)

        val builder = NotificationCompat.Builder(appContext, chanelName)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(appContext.resources.getString(R.string.app_name))
                .setContentTitle(title)
                .setAutoCancel(true)
                .setLights(-0xffff01, 1500, 800)
                .setContentText(text)
                .setSound(uri)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)

        val notIntent: Intent = Intent(appContext, MainActivity::class.java)
        notIntent.putExtra("open-profile", true)

        builder.setSmallIcon(Images.status_bar_icon).setShowWhen(true)

        builder.setStyle(NotificationCompat.BigTextStyle().bigText(text))

        builder.setDefaults(Notification.DEFAULT_VIBRATE)

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras each time.
        builder.setContentIntent(
                PendingIntent.getActivity(
                        appContext,
                        0,
                        notIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))

        val notification = builder.build()
        val notificationManagerCompat = NotificationManagerCompat.from(appContext)
        // Clears any earlier voice mail notification before the new one is posted under the same
        // id.
        notificationManagerCompat.cancel(VM_NOTIFICATION_ID)
        notificationManagerCompat.notify(VM_NOTIFICATION_ID, notification)
    }
    
    /**
     * Returns the channel id the builder must use: a per-package id on O and later, or a fixed
     * string below O.
     */
    private fun manageNotificationChannel(soundUriz : Uri) : String
    {
        //done in separate method to handle Sdk version <26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val appContext = C.appContext!!

            val channelName = "channelid15"
            val builder = StringBuilder()
            builder.append(appContext.packageName)
            builder.append(".")
            builder.append(channelName)
            // The id is the package name plus ".channelid15", so it is unique to each app package.
            val chanelId = builder.toString()

            val importance = NotificationManager.IMPORTANCE_HIGH
            val chanelIdNameBuilder = StringBuilder()
            chanelIdNameBuilder.append(appContext.resources.getString(R.string.app_name))
            chanelIdNameBuilder.append(" voice mail service")
            // The name is the app name followed by " voice mail service", which users see in the
            // system notification settings.
            val channel = NotificationChannel(chanelId, chanelIdNameBuilder.toString(), importance)
            channel.lightColor = -0xffff01

            val att = AudioAttributes.Builder().setContentType(
                    AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            // On O and later the channel's sound and audio attributes decide what plays, not the
            // builder's setSound.
            channel.setSound(soundUriz, att)

            channel.enableVibration(true)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This runs on every show. Once a channel exists, the system keeps its sound and
            // importance, so changes made here only take effect under a new id.
            notificationManager.createNotificationChannel(channel)

            // Deletes channels with these three other ids of the same package-based pattern.
            notificationManager.deleteNotificationChannel(appContext.packageName + ".channelid4")
            notificationManager.deleteNotificationChannel(appContext.packageName + ".channelid5")
            notificationManager.deleteNotificationChannel(appContext.packageName + ".channelid6")

            return chanelId
        }
        else
        {
            // Below O, NotificationCompat ignores the channel id, so any value works here.
            return "channel"
        }
    }
}
