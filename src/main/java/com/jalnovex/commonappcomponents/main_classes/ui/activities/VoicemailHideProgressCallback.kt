/*
 * A task callback whose only completion action, for any result including null, is hiding the
 * MainActivity progress dialog.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult

class VoicemailHideProgressCallback(private val activity: MainActivity): TaskCallbackAdapter()
{
    override fun onPostExecute(result: TaskResult?)
    {
        activity.hideProgressDialog()
    }
}
