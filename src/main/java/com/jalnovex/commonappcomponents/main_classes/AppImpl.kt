/*
 * Runs one-time process startup: it marks that a login must be sent, initialises the two
 * encryption helpers, Realm, Bugfender, the file logger and several app utilities, applies the
 * saved theme, prepares TLS, and finally runs the Realm message migrations. Every step reads
 * C.appContext with !!, so it must be set before onAppCreated is called, or a NullPointerException
 * is thrown. The Realm migrations sit at the end, after Realm.init has run.
 */
package com.jalnovex.commonappcomponents.main_classes

import androidx.appcompat.app.AppCompatDelegate
import com.bugfender.sdk.Bugfender
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.managers.BadjesManager
import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils
import com.jalnovex.commonappcomponents.main_classes.utils.EncryptionHelper
import com.jalnovex.commonappcomponents.main_classes.utils.EncryptionHelper32
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.jalnovex.commonappcomponents.main_classes.utils.files_log.AvoFilesLogger
import io.realm.Realm
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext

object AppImpl {

    /**
     * bugfenderKey is passed straight to Bugfender.init; isDebug is also passed there, and crash
     * reporting is turned on only when it is false.
     */
    fun onAppCreated(bugfenderKey: String, isDebug: Boolean) {
        LoginManager.needToSendLogin = true
        EncryptionHelper.initHelper(
            C.appContext!!,
            C.appContext!!.packageName
        )
        EncryptionHelper32.initHelper(
            C.appContext!!,
            C.appContext!!.packageName
        )
        Realm.init(C.appContext!!)
        Bugfender.init(C.appContext!!, bugfenderKey, isDebug)
        if (!isDebug) {
            Bugfender.enableCrashReporting()
        }
        AvoFilesLogger.init(C.appContext!!)
        AndroidUtils.init(C.appContext!!)
        BadjesManager.init()
        FilesUtility().clearDownloadsExceptLatest(10)
        val themePreference = UserStore.instance.themePreference
        // LIGHT maps to MODE_NIGHT_NO and DARK to MODE_NIGHT_YES; any other preference value falls
        // through to following the system setting.
        if (themePreference == UserStore.ThemePreference.LIGHT) AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_NO
        ) else if (themePreference == UserStore.ThemePreference.DARK) AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_YES
        ) else AppCompatDelegate.setDefaultNightMode(
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        ) // SYSTEM
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Failures from the provider update or the TLS setup are only printed, so startup carries
        // on with whatever provider and TLS support the device already has.
        try {
            ProviderInstaller.installIfNeeded(C.appContext!!)
            val sslContext = SSLContext.getInstance("TLSv1.2")
            // Null arguments make the context use the default key managers, trust managers and
            // source of randomness.
            sslContext.init(null, null, null)
            sslContext.createSSLEngine()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        }
        MessagesRealm.instance.maybeCreateLowCaseContents()
        MessagesRealm.instance.maybeMigrateToSipImUserId()
    }
}
