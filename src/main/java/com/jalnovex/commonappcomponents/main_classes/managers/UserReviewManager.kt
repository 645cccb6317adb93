/*
 * Counts ended outgoing calls and, once the count reaches a threshold, shows a rate-the-app dialog
 * when the main activity resumes. The count, the threshold and a shown flag live in private
 * SharedPreferences named after the package. They are saved after every change and reloaded before
 * each check, so answers carry across restarts. One instance is created on first access.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController

class UserReviewManager private constructor() {

    private var mWasShown = false
    /**
     * Starts at 1, also the stored default, so with the default threshold of 5 the dialog appears
     * after four ended calls.
     */
    private var mCallsNumber = 1
    private var mCurrentTrashold = 0
    private val mSharedPreferences: SharedPreferences

    fun onOutgoingCallEnded() {
        mCallsNumber++
        save()
    }

    fun onMainActivityResume(activity: Activity) {
        load()
        // Once shown, mWasShown stays true until the later or no-thanks action resets it, so
        // choosing rate keeps the prompt off from then on.
        if (mCallsNumber >= mCurrentTrashold && !mWasShown) {
            val appTitle = Constants.appName
            val title = String.format(R.string.rate_title.stringFromRes(), appTitle)
            val message = R.string.rate_message.stringFromRes()
            val finalMessage = String.format("%s\n%s", title, message)
            val noText = R.string.no_thanks.stringFromRes()
            val yesText = R.string.rate.stringFromRes()
            val laterText = R.string.remind_me_latter.stringFromRes()
            val dialog = AlertDialogController(
                activity,
                null,
                finalMessage,
                arrayOf(AlertDialogController.AlertAction(yesText, true, false, true) {
                    try {
                        // Opens the store listing for this package; a failure to launch is
                        // swallowed.
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                    } catch (ignored: Exception) {
                    }
                },  AlertDialogController.AlertAction(laterText) {
                    mCallsNumber = 1
                    // Later falls back to the base threshold, e.g. a threshold of 10 returns to 5.
                    mCurrentTrashold = CALLS_NUMBER_TRESHOLD
                    mWasShown = false
                    save()
                }),  AlertDialogController.AlertAction(noText, true, false, false) {
                    mCallsNumber = 1
                    // No thanks pushes the threshold further out each time: 5 becomes 10, then 15.
                    mCurrentTrashold += CALLS_NUMBER_TRESHOLD
                    mWasShown = false
                    save()
                })
            dialog.show()
            // Saved as shown at once, so a resume before the user answers does not open a second
            // dialog.
            mWasShown = true
            save()
        }
    }

    private fun load() {
        // Defaults match the field initializers except the threshold, which defaults to 5 rather
        // than 0.
        mCallsNumber = mSharedPreferences.getInt(CALLS_NUMBER_KEY, 1)
        mWasShown = mSharedPreferences.getBoolean(WAS_SHOWN_KEY, false)
        mCurrentTrashold = mSharedPreferences.getInt(CURRENT_TRASHOLD_KEY, CALLS_NUMBER_TRESHOLD)
    }

    private fun save() {
        val editor = mSharedPreferences.edit()
        editor.putBoolean(WAS_SHOWN_KEY, mWasShown)
        editor.putInt(CALLS_NUMBER_KEY, mCallsNumber)
        editor.putInt(CURRENT_TRASHOLD_KEY, mCurrentTrashold)
        editor.apply()
    }

    companion object {
        private const val WAS_SHOWN_KEY = "was-shown"
        private const val CALLS_NUMBER_KEY = "calls-number"
        private const val CALLS_NUMBER_TRESHOLD = 5
        private const val CURRENT_TRASHOLD_KEY = "current-trashold"

        private var sInstance: UserReviewManager? = null

        val instance: UserReviewManager
            get() {
                if (sInstance == null) {
                    sInstance = UserReviewManager()
                }
                return sInstance!!
            }
    }

    init {
        val preferences = C.appContext
        // C.appContext must be set before instance is first read, or this throws.
        mSharedPreferences = preferences!!.getSharedPreferences(preferences.packageName, Context.MODE_PRIVATE)
        load()
    }
}
