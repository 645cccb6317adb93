/*
 * Sends the device's contact phone numbers to the server through a lazily created singleton.
 * syncWithServer gathers the extension id, a SHA-1 hash of the SIP password, the numbers as JSON
 * and a one-shot notify flag, then runs a SyncContactsTask. Creating the instance registers it on
 * the default EventBus for ApiResultEvent posts.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.content.Context

import com.google.gson.Gson
import com.jalnovex.commonappcomponents.main_classes.api.tasks.SyncContactsTask
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.events.ApiResultEvent
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ContactUtils private constructor()
{

    /**
     * The constructor is private, so this runs once, on the first read of instance.
     */
    init
    {
        EventBus.getDefault().register(this)
    }

    fun syncWithServer()
    {

        val appContext = C.appContext

        val extensionId = "${UserStore.instance.extensionId}"
        // The server receives the SHA-1 hash of the SIP password, not the password itself.
        val password = SHA1.sha1(UserStore.instance.sipPassword)
        val ownNumber = UserStore.instance.ownNumber ?: ""
        // Passes the own number to the lookup, or an empty string when none is stored.
        val contacts = ContactsRealm.instance.getAllPhoneNumbers(ownNumber)

        Logger.d("ALL_PHONE_NUMBERS", "count = ${contacts.size}")

        val jsonString = Gson().toJson(contacts)
        // The preferences file is named after the package, and a missing flag reads as false.
        val notify = appContext!!.getSharedPreferences(appContext.packageName, Context.MODE_PRIVATE)
                .getBoolean("need-to-send-notify-on-contacts-sync", false)
        //reset the flag after getting
        if (notify)
        {
            // The flag is cleared right after it is read, so only the first sync after the flag is
            // set sends notify as true.
            appContext.getSharedPreferences(appContext.packageName, Context.MODE_PRIVATE).edit()
                    .putBoolean("need-to-send-notify-on-contacts-sync", false).apply()
        }

        // Every value is a string; notify becomes "true" or "false".
        val params = HashMap<String, String>().apply {
            put("extension_id", extensionId)
            put("password", password)
            put("contacts", jsonString)
            put("notify", notify.toString())
        }

        val syncContactsTask = SyncContactsTask(
                null,
                params
        )
        syncContactsTask.execute()
    }

    @Subscribe fun onEvent(apiResultEvent: ApiResultEvent)
    {

    }

    companion object
    {

        // Created on first access and kept for the life of the process; nothing resets it.
        private var staticInstance: ContactUtils? = null

        val instance: ContactUtils
            @JvmStatic get()
            {
                if (staticInstance == null)
                {
                    staticInstance = ContactUtils()
                }
                return staticInstance!!
            }
    }
}
