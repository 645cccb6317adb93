/*
 * Wraps AsyncTask so that a TaskCallback is told before and after each run. execute() schedules
 * the task on the shared thread pool, so several tasks can run at once instead of queuing
 * serially.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import android.os.AsyncTask

abstract class BaseTask(protected var mTaskCallback: TaskCallback?) : AsyncTask<Void, Void, TaskResult>() {

    protected var mTag: String

    override fun onPreExecute() {
        mTaskCallback?.onPreExecute(this)
    }

    override fun onPostExecute(result: TaskResult?) {
        mTaskCallback?.onPostExecute(result)
    }

    fun execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    interface TaskCallback {
        fun onPreExecute(task: BaseTask)

        fun onProgressUpdate(progress: Any?)

        fun onPostExecute(result: TaskResult?)
    }

    init {
        mTag = javaClass.simpleName
    }
}
