/*
 * Gives every TaskCallback method an empty body, so subclasses override only what they need.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

open class TaskCallbackAdapter : BaseTask.TaskCallback {
    override fun onPreExecute(task: BaseTask) {

    }

    override fun onProgressUpdate(progress: Any?) {

    }

    override fun onPostExecute(result: TaskResult?) {

    }
}
