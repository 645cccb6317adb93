/*
 * Starts file downloads and tracks each one under an id that the caller supplies. Each download
 * wraps a DownloadFileTask whose byte-progress callbacks are thinned out and posted as LoadEvent
 * on the default EventBus, and are optionally pushed into a ProgressBar. When the task finishes, a
 * DownloadCompleteEvent is posted; the manager is itself subscribed to that event and drops the
 * entry. The id map is the only shared state, and an id counts as downloading from makeDownload
 * until that event arrives, or until it is cancelled.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.widget.ProgressBar

import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest
import com.jalnovex.commonappcomponents.main_classes.api.tasks.DownloadFileTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.events.DownloadCompleteEvent
import com.jalnovex.commonappcomponents.main_classes.events.LoadEvent
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility

import java.io.File
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DownloadManager private constructor() {

    /**
     * Keyed by download id; presence of a key is what isDownloadingForId and
     * getCurrentPercentForId read, so entries must be removed on completion or cancel.
     */
    private val mDownloads: MutableMap<String, Download> = HashMap()

    init {
        // Registration happens once per instance, in the constructor, so onDownloadComplete
        // receives completion events posted by every Download.
        EventBus.getDefault().register(this)
    }

    private class Download(var mTaskId: String, downloadUrl: String, var mInputFile: File?) : NetworkRequest.BytesProgressListener {

        /**
         * Last reported percent, not the raw one; it starts at 0 and is also what the completion
         * event carries.
         */
        var mCurrentPercent: Int = 0

        /**
         * The completion event uses mCurrentPercent, so a download that finishes without a 100%
         * progress step reports its last thinned value.
         */
        var mTask: DownloadFileTask = DownloadFileTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                super.onPostExecute(result)
                EventBus.getDefault().post(DownloadCompleteEvent(mTaskId, mCurrentPercent, mInputFile ?: File("")))
            }
        }, downloadUrl, mInputFile, this)
        /**
         * Attached after start through setProgressBarForDownload and updated only on reported
         * steps, not on every byte callback.
         */
        var progressBar: ProgressBar? = null

        fun start() {
            mTask.execute()
        }

        fun cancel() {
            mTask.cancel()
        }

        override fun onBytesPosted(bytesTransferred: Long, bytesTotal: Long) {
            // Multiplying before dividing keeps integer precision, for example 450 of 1000 bytes
            // gives 45.
            val percentCompleted = (bytesTransferred * 100 / bytesTotal).toInt()
            // report only steps of more than 3 percent, and always the completion
            if (percentCompleted > mCurrentPercent + 3 || percentCompleted == 100) {
                // With mCurrentPercent at 10, a value of 13 is skipped and 14 is reported, so
                // reports come in steps of at least 4.
                mCurrentPercent = percentCompleted
                progressBar?.progress = percentCompleted
                EventBus.getDefault().post(LoadEvent(mTaskId, mCurrentPercent, LoadEvent.State.IN_PROGRESS))
            }
        }

    }

    /**
     * Does nothing when the id is already tracked or the resource token is empty; only the
     * message's first resource is downloaded.
     */
    fun maybeStartDownloadForMessage(message: Message, id: String) {
        val userStore = UserStore.instance
        if (!isDownloadingForId(id) && userStore.resourceToken.isNotEmpty()) {
            val resource = message.resources[0]
            // For video messages whose URL lacks "video", every "attachments" in the URL is
            // replaced by "video".
            var url = if (message.messageType == MessageType.video && !resource!!.publicUrl.contains("video")) {
                resource.publicUrl.replace("attachments", "video")
            } else {
                resource!!.publicUrl
            }
            val originalName = resource.originalName
            // The token is appended as the final path segment, for example "…/file" becomes
            // "…/file/<token>".
            url = "$url/${userStore.resourceToken}"
            val file = FilesUtility().createFileInDownloads(originalName)
            makeDownload(file, id, url)
        }
    }

    fun makeDownload(inputFile: File?, downloadId: String, downloadUrl: String) {
        val download = Download(downloadId, downloadUrl, inputFile)
        // An existing entry under the same id is overwritten in the map.
        mDownloads[downloadId] = download
        download.start()
    }

    fun cancelAllDownloads() {
        for ((_, download) in mDownloads) {
            download.cancel()
        }
        // Clearing after cancelling makes every id report as not downloading.
        mDownloads.clear()
    }

    fun getCurrentPercentForId(downloadId: String?): Int {
        // Returns -1 for ids not tracked, which keeps them apart from a download at 0%.
        return mDownloads[downloadId]?.mCurrentPercent ?: -1
    }

    fun cancelDownloadWithId(downloadId: String?) {
        val download = mDownloads[downloadId]
        if (download != null) {
            // Removed before cancelling, so the id is free for a new download right away.
            mDownloads.remove(downloadId)
            download.cancel()
        }
    }

    fun isDownloadingForId(id: String?): Boolean {
        val download = mDownloads[id]
        return (download != null)
    }

    fun setProgressBarForDownload(id: String, progressBar: ProgressBar) {
        // Does nothing if the id is not tracked.
        mDownloads[id]?.progressBar = progressBar
    }

    @Subscribe
    fun onDownloadComplete(event: DownloadCompleteEvent) {
        // Freeing the id lets maybeStartDownloadForMessage start the same download again later.
        mDownloads.remove(event.id)
    }

    companion object {

        /**
         * Created lazily on first access, which is also when EventBus registration happens.
         */
        @JvmStatic
        val instance: DownloadManager
            get() {
                if (sInstance == null) {
                    sInstance = DownloadManager()
                }
                return sInstance!!
            }

        private val TAG = "DownloadManager"

        private var sInstance: DownloadManager? = null

    }
}
