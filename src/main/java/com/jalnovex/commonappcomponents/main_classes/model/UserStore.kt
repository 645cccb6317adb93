/*
 * Keeps the app's account, SIP and settings values in one lazily created object, reached through
 * instance. Most properties are thin views over keys in an ObscuredSharedPreferences store: each
 * getter reads its key with a fixed default and each setter writes that one key and commits it, so
 * the object caches none of those values. A few values, such as orderGroupId, resourceToken and
 * the spy, whisper and intercept flags, live only in fields and return to their defaults whenever
 * a new object is built. saveSipAccount fills the SIP keys that isLoggedIn and isUserLoggedIn
 * test, and clear resets them on logout.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.utils.ObscuredSharedPreferences
import kotlin.jvm.JvmStatic

/*
 Stores global user data. Most of it is kept in shared preferences.
*/
class UserStore private constructor(context: Context?) {
    /**
     * The string constants are the preference key names; renaming one leaves values saved under
     * the old name unread, because the getters only look up the current name.
     */
    companion object {
        //SIP credentials
        const val EXTENSION_ID_KEY = "extension-id"
        const val SIP_USER_KEY = "sip-user"
        const val SIP_DOMAIN_KEY = "sip-domain"
        const val SIP_PASSWORD_KEY = "sip-password"
        const val DISPLAY_NAME_KEY = "display-name"
        const val AVATAR_URL_KEY = "avatar-url-key"
        const val FIREBASE_DEVICE_TOKEN_KEY = "firebase-device-token"
        const val SIP_IM_USER_ID: Long = 0
        //User credentials
        const val CHAT_USER_ID_KEY = "chat-user-id"
        const val ENDPOINT_ID_KEY = "endpoint-id"
        const val OWN_NUMBER_KEY = "own-number"
        const val LAST_CHECKED_PLAN_KEY = "last-checked-plan-key"
        const val LAST_CHECKED_BALANCE_KEY = "last-checked-balance-key"
        const val LAST_CHECKED_SMS_PLAN_KEY = "last-checked-sms-plan-key"
        const val LAST_CHECKED_MOBILE_DATA_KEY = "last-checked-mobile-data-key"
        //Calls
        const val RECORD_CALLS_KEY = "record_calls"
        const val RECEIVE_CALLS_KEY = "receive-calls-key"
        //Account credentials
        const val ACCONT_LOGIN = "account-login"
        const val ACCOUNT_PASSWORD = "account-password"
        const val COMPANY_DOMAIN = "company-domain"
        const val LEARN_MORE_LINK = "learn-more-link"
        //Settings
        const val THEME_PREFERENCE = "theme_preference"
        //Media bypass and payments
        const val BYPASS_MEDIA = "bypass-media"
        const val PAYMENTS_ALLOWED_KEY = "payments-allowed"

        //Test media
        const val AVATAR_SET_URL = "avatar-set-url"
        const val VIDEO_SET_URL = "video-set-url"
        const val AUDIO_SET_URL = "audio-set-url"
        const val ATTACHMENTS_SET_URL = "attachments-set-url"
        //Currency
        const val CURRENCY = "currency"
        const val RESOURCE_TOKEN = "resource-token"
        //Caller ID number
        const val CALLER_ID_NUMBER = "caller-id-number"

        const val DYNAMIC_CID = "dynamic-cid"

        //Singleton instance
        private var sInstance: UserStore? = null

        /**
         * Built on first read from C.appContext and kept in sInstance, so every later read returns
         * the same object and the same backing store.
         */
        val instance: UserStore
            @JvmStatic
            get() {
                // The elvis only constructs a new UserStore while sInstance is still null.
                sInstance = sInstance ?: UserStore(C.appContext)
                return sInstance!!
            }
    }

    // Obscured shared preferences hold the stored user data
    private val mObscuredSharedPreferences: ObscuredSharedPreferences = ObscuredSharedPreferences.factory(context)
    
    /**
     * Registers on the obscured store that every getter and setter here uses; pair it with
     * unregisterChangeListener, passing the same listener object, to detach it.
     */
    fun registerChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        mObscuredSharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }
    
    fun unregisterChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        mObscuredSharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }


    /**
     * Held only in memory: not written to preferences, not touched by clear(), and empty again
     * whenever a new UserStore is built.
     */
    var orderGroupId: String = ""
        get() = field
        set(value) {
            field = value
        }

    var orderServiceId: String = ""
        get() = field
        set(value) {
            field = value
        }
    
    /*
     ****************************************************************************************
     * System credentials
     */
    val isLoggedIn: Boolean
        get() = !TextUtils.isEmpty(sipUser) && extensionId > 0

    /**
     * A missing key yields the empty-string default, which is what the !! relies on to return a
     * non-null String.
     */
    var lastCheckedPlan: String
        get() = mObscuredSharedPreferences.getString(LAST_CHECKED_PLAN_KEY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(LAST_CHECKED_PLAN_KEY, value).commit()
        }

    /**
     * The type is nullable, but the getter passes "" as the default, so a missing key reads as
     * empty rather than null.
     */
    var lastCheckedBalance: String?
        get() = mObscuredSharedPreferences.getString(LAST_CHECKED_BALANCE_KEY, "")
        set(value) {
            mObscuredSharedPreferences.edit().putString(LAST_CHECKED_BALANCE_KEY, value).commit()
        }

    var lastCheckedSmsPlan: String?
        get() = mObscuredSharedPreferences.getString(LAST_CHECKED_SMS_PLAN_KEY, "")
        set(value) {
            mObscuredSharedPreferences.edit().putString(LAST_CHECKED_SMS_PLAN_KEY, value).commit()
        }

    var lastCheckedMobileData: String?
        get() = mObscuredSharedPreferences.getString(LAST_CHECKED_MOBILE_DATA_KEY, "")
        set(value) {
            mObscuredSharedPreferences.edit().putString(LAST_CHECKED_MOBILE_DATA_KEY, value).commit()
        }

    /**
     * The default -1 stands for no extension. isLoggedIn and isUserLoggedIn both need a value
     * above 0, so a fresh install, or the store after clear(), reads as logged out even if sipUser
     * is still set.
     */
    var extensionId: Long
        get() = mObscuredSharedPreferences.getLong(EXTENSION_ID_KEY, -1)
        set(value) {
            mObscuredSharedPreferences.edit().putLong(EXTENSION_ID_KEY, value).commit()
        }

    var endpointId: String
        get() = mObscuredSharedPreferences.getString(ENDPOINT_ID_KEY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(ENDPOINT_ID_KEY, value).commit()
        }

    //
    //Chat section
    //
    var chatUserId: Long
        get() = mObscuredSharedPreferences.getLong(CHAT_USER_ID_KEY, -1)
        set(value) {
            // The -1 written here matches the getter's default, and clear() writes the same -1
            // back.
            mObscuredSharedPreferences.edit().putLong(CHAT_USER_ID_KEY, value).commit()
        }

    var sipUser: String
        get() = mObscuredSharedPreferences.getString(SIP_USER_KEY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(SIP_USER_KEY, value).commit()
        }

    var sipPassword: String
        get() = mObscuredSharedPreferences.getString(SIP_PASSWORD_KEY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(SIP_PASSWORD_KEY, value).commit()
        }

    //SIP domain
    var domain: String
        get() = mObscuredSharedPreferences.getString(SIP_DOMAIN_KEY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(SIP_DOMAIN_KEY, value).commit()
        }

    //Firebase device token
    var firebaseDeviceToken: String
        get() = mObscuredSharedPreferences.getString(FIREBASE_DEVICE_TOKEN_KEY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(FIREBASE_DEVICE_TOKEN_KEY, value).commit()
        }

    var avatarUrl: String
        get() = mObscuredSharedPreferences.getString(AVATAR_URL_KEY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(AVATAR_URL_KEY, value).commit()
        }

    /**
     * Stricter than isLoggedIn because it also needs a stored sipPassword. Example: sipUser "u1",
     * empty password and extensionId 7 make isLoggedIn true but isUserLoggedIn false.
     */
    val isUserLoggedIn: Boolean
        get() =  !TextUtils.isEmpty(sipUser) && !TextUtils.isEmpty(sipPassword) && extensionId > 0

    var displayName: String
        get() = mObscuredSharedPreferences.getString(DISPLAY_NAME_KEY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(DISPLAY_NAME_KEY, value).commit()
        }

    /**
     * Unlike most string keys here, the default is null, so callers must handle a missing number.
     */
    var ownNumber: String?
        get() = mObscuredSharedPreferences.getString(OWN_NUMBER_KEY, null)
        set(value) {
            mObscuredSharedPreferences.edit().putString(OWN_NUMBER_KEY, value).commit()
        }

    /**
     * Reads true when the key was never set, and clear() writes true back explicitly.
     */
    var receiveCalls: Boolean
        get() = mObscuredSharedPreferences.getBoolean(RECEIVE_CALLS_KEY, true)
        set(value) {
            mObscuredSharedPreferences.edit().putBoolean(RECEIVE_CALLS_KEY, value).commit()
        }

    /**
     * Reads false until set, and clear() writes false back.
     */
    var recordCalls: Boolean
        get() = mObscuredSharedPreferences.getBoolean(RECORD_CALLS_KEY, false)
        set(value) {
            mObscuredSharedPreferences.edit().putBoolean(RECORD_CALLS_KEY, value).commit()
        }

    //Media bypass is always off and is not stored
    var bypassMedia: Boolean
        get() = false
        set(value) {
        }

    //Payments allowed
    var paymentsAllowed: Boolean
        get() = mObscuredSharedPreferences.getBoolean(PAYMENTS_ALLOWED_KEY, false)
        set(value) {
            mObscuredSharedPreferences.edit().putBoolean(PAYMENTS_ALLOWED_KEY, value).commit()
        }

    //Dynamic settings
    var spyAllowed: Boolean = false
        get() = field
        set(value) {
            // Memory only, like whisperAllowed and interceptAllowed, so each new UserStore starts
            // with false until the value is set again.
            field = value
        }

    //Dynamic settings
    var whisperAllowed: Boolean = false
        get() = field
        set(value) {
            field = value
        }

    //Dynamic settings
    var interceptAllowed: Boolean = false
        get() = field
        set(value) {
            field = value
        }


    /**
     * The default is null, so absent account credentials read as null rather than as an empty
     * string.
     */
    var accountLogin: String?
        get() = mObscuredSharedPreferences.getString(ACCONT_LOGIN, null)
        set(value) {
            mObscuredSharedPreferences.edit().putString(ACCONT_LOGIN, value).commit()
        }

    var accountPassword: String?
        get() = mObscuredSharedPreferences.getString(ACCOUNT_PASSWORD, null)
        set(value) {
            mObscuredSharedPreferences.edit().putString(ACCOUNT_PASSWORD, value).commit()
        }

    /**
     * Kept in preferences, so the next start does not ask the server for it again; clear() resets
     * it to empty.
     */
    var companyDomain: String
        get() = mObscuredSharedPreferences.getString(COMPANY_DOMAIN, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(COMPANY_DOMAIN, value).commit()
        }

    var learnMoreLink: String
        get() = mObscuredSharedPreferences.getString(LEARN_MORE_LINK, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(LEARN_MORE_LINK, value).commit()
        }

    /**
     * Writes the extension id, login, domain and password through one editor with a single commit,
     * so the four SIP keys are stored together. Example: extension_id 42, login "u1" and password
     * "p" make isUserLoggedIn true on the next read.
     */
    fun saveSipAccount(sipAccount: AuthTask.SipAccount) {
        mObscuredSharedPreferences.edit()
            .putLong(EXTENSION_ID_KEY, sipAccount.extension_id)
            .putString(SIP_USER_KEY, sipAccount.login)
            .putString(SIP_DOMAIN_KEY, sipAccount.domain)
            .putString(SIP_PASSWORD_KEY, sipAccount.password)
            .commit()
    }

    /**
     * Kept only in this field, starts as "", and is not reset by clear().
     */
    var resourceToken: String = ""
        get() = field
        set(value) {
            field = value
        }

    //
    //Sets section
    //

    //Attachments set url
    var attachmentsSetUrl: String
        get() = mObscuredSharedPreferences.getString(ATTACHMENTS_SET_URL, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(ATTACHMENTS_SET_URL, value).commit()
        }

    //Set avatar urls
    var avatarSetUrl: String
        get() = mObscuredSharedPreferences.getString(AVATAR_SET_URL, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(AVATAR_SET_URL, value).commit()
        }

    //Test audio urls
    var audioSetUrl: String
        get() = mObscuredSharedPreferences.getString(AUDIO_SET_URL, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(AUDIO_SET_URL, value).commit()
        }

    //Test video urls
    var videoSetUrl: String
        get() = mObscuredSharedPreferences.getString(VIDEO_SET_URL, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(VIDEO_SET_URL, value).commit()
        }

    var currency: String
        get() = mObscuredSharedPreferences.getString(CURRENCY, "")!!
        set(value) {
            mObscuredSharedPreferences.edit().putString(CURRENCY, value).commit()
        }

    /**
     * The enum is stored by name and read back with valueOf. A missing key gives NONE, and any
     * text other than LIGHT, DARK or NONE makes valueOf throw IllegalArgumentException.
     */
    var themePreference: ThemePreference
        get() = ThemePreference.valueOf(mObscuredSharedPreferences.getString(THEME_PREFERENCE, ThemePreference.NONE.name)!!)
        set(value) {
            mObscuredSharedPreferences.edit().putString(THEME_PREFERENCE, value.name).commit()
        }

    /**
     * Reads true when the key was never set.
     */
    var dynamicCid: Boolean
        get() = mObscuredSharedPreferences.getBoolean(DYNAMIC_CID, true)
        set(value) {
            mObscuredSharedPreferences.edit().putBoolean(DYNAMIC_CID, value).commit()
        }

    /**
     * The read default is null, but the elvis maps it to "", so this property never returns null.
     */
    var callerIdNumber: String
        get() = mObscuredSharedPreferences.getString(CALLER_ID_NUMBER, null) ?: ""
        set(value) {
            mObscuredSharedPreferences.edit().putString(CALLER_ID_NUMBER, value).commit()
        }

    /*
     ****************************************************************************************
     * Remove stored account information
     */
    fun clear() {
        // Goes through the companyDomain setter, so the obscured store gets the empty value before
        // the other resets run.
        companyDomain = ""

        // The !! throws NullPointerException if C.appContext is unset; by then companyDomain has
        // already been cleared.
        val appContext = C.appContext!!
        // This batch writes to the preferences file named after the package through
        // Context.getSharedPreferences, not through mObscuredSharedPreferences.
        val preferences = appContext.getSharedPreferences(appContext.packageName, Context.MODE_PRIVATE);
        // With a standard SharedPreferences editor, putString with null removes the key from this
        // file; all the changes are applied by the single commit at the end.
        preferences.edit()
            .putString(SIP_USER_KEY, null)
            .putString(SIP_PASSWORD_KEY, null)
            .putString(SIP_DOMAIN_KEY, null)
            .putString(AVATAR_URL_KEY, null)
            .putString(OWN_NUMBER_KEY, null)
            .putString(LAST_CHECKED_BALANCE_KEY, null)
            .putString(LAST_CHECKED_PLAN_KEY, null)
            .putString(LAST_CHECKED_SMS_PLAN_KEY, null)
            .putString(ENDPOINT_ID_KEY, null)
            .putString(ACCONT_LOGIN, null)
            .putString(DISPLAY_NAME_KEY, null)
            .putString(ACCOUNT_PASSWORD, null)
            .putLong(CHAT_USER_ID_KEY, -1)
            .putString(COMPANY_DOMAIN, "")
            .putString(THEME_PREFERENCE, null)
            .putString(LAST_CHECKED_MOBILE_DATA_KEY, null)
            .commit()

        // Resets the call flags and ids in the obscured store that the getters read. Writing -1
        // under EXTENSION_ID_KEY is what turns isLoggedIn and isUserLoggedIn false.
        mObscuredSharedPreferences.edit()
            .putBoolean(RECEIVE_CALLS_KEY, true)
            .putBoolean(RECORD_CALLS_KEY, false)
            .putLong(CHAT_USER_ID_KEY, -1)
            .putLong(EXTENSION_ID_KEY, -1)
            .commit()
    }

    /**
     * The themePreference property stores these constant names as text, so renaming a constant
     * breaks reading values that were already saved.
     */
    enum class ThemePreference {
        LIGHT, DARK, NONE
    }
}
