/*
 * Task callback that runs the base onPostExecute and then hides the login screen's progress dialog
 * when the task finishes.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult

internal class LoginActivityAppendServiceCallback (private val activity: LoginActivity) : TaskCallbackAdapter() {

    override fun onPostExecute(result: TaskResult?) {
        super.onPostExecute(result)

        activity.hideProgressDialog()
    }
}
