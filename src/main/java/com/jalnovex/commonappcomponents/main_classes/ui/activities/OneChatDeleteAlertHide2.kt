package com.jalnovex.commonappcomponents.main_classes.ui.activities

/**
 * Callback that ignores its result and hides the activity's progress dialog.
 */
internal class OneChatDeleteAlertHide2(private val activity: OneChatActivity) : Function1<Any?, Unit> {
    override operator fun invoke(result: Any?) {
        activity.hideProgressDialog()
    }
}
