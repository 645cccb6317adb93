/*
 * Task callback that hides the given activity's progress dialog once the task completes, whatever
 * its result.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult

class InputOwnNumberActivityPhoneValidationFinishedCallback(
    private val activity: InputOwnNumberActivity
) : TaskCallbackAdapter() {

    override fun onPostExecute(result: TaskResult?) {
        activity.hideProgressDialog()
    }
}
