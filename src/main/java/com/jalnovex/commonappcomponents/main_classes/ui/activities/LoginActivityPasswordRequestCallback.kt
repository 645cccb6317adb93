/*
 * Task callback that only hides the login screen's progress dialog when the task finishes, without
 * calling the base onPostExecute.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult

internal class LoginActivityPasswordRequestCallback(private val activity: LoginActivity) : TaskCallbackAdapter() {

    override fun onPostExecute(result: TaskResult?) {
        activity.hideProgressDialog()
    }
}
