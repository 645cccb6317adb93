/*
 * Runs once per launch from a hosting activity's onCreate, which it calls through the wrapped
 * Activity. The encryption migration always runs before the login state is read. For a logged-in
 * user, shared text or files from SEND and SEND_MULTIPLE launches are collected, streams being
 * copied into downloads, and handed to ShareItems before MainActivity starts. For anyone else,
 * maybeHandleDeeplink turns the launch Uri into an optional account that picks the next screen and
 * rides along as an extra.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AuthTask
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.DeepLinkHandler
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.MigrationFromPbeDESToAES
import com.jalnovex.commonappcomponents.main_classes.utils.ShareItems

/**
 * Routes a launch: logged-in users go to MainActivity with any shared content; a login link to
 * LinkLoginActivity with the account it decodes; others go to
 * C.firstActivityIntent or SelectLoginTypeActivity.
 */
class StartActivityImpl(val activity: Activity) {

    /**
     * Tag for Logger output from this class.
     */
    val TAG = "StartActivityImpl"

    fun onCreate() {

        Constants.isDebug

        val userStore = UserStore.instance

        // Runs on every launch, before isLoggedIn is read, whether or not the user is logged in.
        MigrationFromPbeDESToAES().performMigration()

        if (userStore.isLoggedIn) {
            val intent = activity.intent

            val newIntent = Intent(activity, MainActivity::class.java)
            // A notification's extras (open-chats, source-id, open-number...) go on to MainActivity.
            intent.extras?.let { newIntent.putExtras(it) }
            // Only these two actions set open-share-chats and fill ShareItems; any other launch
            // passes on just the copied extras.
            if (Intent.ACTION_SEND == intent.action
                || Intent.ACTION_SEND_MULTIPLE == intent.action
            ) {
                newIntent.putExtra("open-share-chats", true)

                // Holds Strings for shared text and whatever copyUrlsToDownloads returns for
                // streams, hence the Any element type.
                val sharedLinks = arrayListOf<Any>()

                if (Intent.ACTION_SEND == intent.action) {
                    // Plain text is stored as-is; any other type is read as one stream Uri, copied
                    // into downloads, and the returned files are stored.
                    if (intent.type == "text/plain") {
                        val link = intent.getStringExtra(Intent.EXTRA_TEXT)
                        link?.apply {
                            sharedLinks.add(this)
                        }
                    } else {
                        (intent.getParcelableExtra(Intent.EXTRA_STREAM) as? Uri)?.apply {
                            Logger.d(TAG, "share link $this")
                            sharedLinks.addAll(
                                FilesUtility().copyUrlsToDownloads(
                                    listOf(this),
                                    activity
                                )
                            )
                        }
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE == intent.action) {
                    // Entries that are not Uri are skipped; three parcelables of which two are
                    // Uris give a two-item list to copy.
                    intent.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)?.apply {
                        val sharedUris = arrayListOf<Uri>()
                        forEach { parcelable ->
                            (parcelable as? Uri)?.let { sharedUris.add(it) }
                        }

                        sharedLinks.addAll(
                            FilesUtility().copyUrlsToDownloads(
                                sharedUris,
                                activity
                            )
                        )
                    }
                }

                // Handed over even when empty, for example a text share without EXTRA_TEXT.
                ShareItems.add(sharedLinks)
            }
            // Started whether or not anything was shared.
            activity.startActivity(newIntent)
        } else {
            // Null unless the launch Uri contains the login scheme and decodes to an account.
            val sipAccount = maybeHandleDeeplink()
            // A login link that decodes opens the link login screen, which logs in with its account.
            (if (sipAccount != null) Intent(activity, LinkLoginActivity::class.java) else C.firstActivityIntent ?: Intent(
                activity, SelectLoginTypeActivity::class.java
            )).apply {
                // Put on every target, including the fallback screens, where it is null; a
                // non-null C.firstActivityIntent takes precedence over SelectLoginTypeActivity.
                putExtra("sip-account", sipAccount)
                activity.startActivity(this)
            }
        }
    }

    /**
     * The Uri string must contain Constants.loginScheme; every occurrence of the scheme is removed
     * and the rest goes to DeepLinkHandler.decodeLink, whose result is returned as-is. No data, an
     * empty string, or no scheme gives null.
     */
    private fun maybeHandleDeeplink(): AuthTask.SipAccount? {
        activity.intent?.data?.apply {
            val link = toString()
            val scheme = Constants.loginScheme
            if (!TextUtils.isEmpty(link) && link.contains(scheme)) {
                return DeepLinkHandler().decodeLink(link.replace(scheme, ""))
            }
        }
        return null
    }
}
