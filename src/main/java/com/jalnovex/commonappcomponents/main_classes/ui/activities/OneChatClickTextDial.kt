/*
 * Opens the system dialer prefilled with a number cleaned from a clicked text, without placing the
 * call.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.content.Intent
import android.net.Uri
import com.jalnovex.commonappcomponents.main_classes.utils.PhoneNumberUtils

internal class OneChatClickTextDial(private val text: String, private val activity: OneChatActivity) : Function0<Unit> {
    override operator fun invoke() {
        val dialIntent = Intent(Intent.ACTION_DIAL)
        dialIntent.data = Uri.parse("tel:" + PhoneNumberUtils.removeRedundantCharacters(text))
        try {
            // startActivity throws when no app handles ACTION_DIAL; the catch below drops that and
            // any other exception without notice.
            activity.startActivity(dialIntent)
        } catch (exc: Exception) {
            // Do nothing
        }
    }
}
