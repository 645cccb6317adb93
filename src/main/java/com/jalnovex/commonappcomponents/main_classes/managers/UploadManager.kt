/*
 * Runs file uploads keyed by caller-chosen ids. makeUpload builds the request parts, stores an
 * Upload in mUploads and starts its UploadFiletask against the URL kept for the upload type.
 * Progress comes back through onBytesPosted, which updates an attached ProgressBar and posts
 * LoadEvents. On finish, the Upload posts an UploadCompleteEvent, which this manager receives
 * through EventBus and uses to drop the entry.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.widget.ProgressBar
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest.Attachment
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest.BytesProgressListener
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest.FileAttachment
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.UploadResourceResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.api.tasks.UploadFiletask
import com.jalnovex.commonappcomponents.main_classes.events.LoadEvent
import com.jalnovex.commonappcomponents.main_classes.events.UploadCompleteEvent
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UploadManager private constructor() {

    /**
     * Copied from UserStore, so values stay as they were until updateUrls is called again.
     */
    private val mUrls: MutableMap<UploadType, String?> = HashMap()
    /**
     * Entries leave on cancel or on UploadCompleteEvent; a repeated id replaces the entry without
     * cancelling the earlier Upload.
     */
    private val mUploads: MutableMap<String?, UploadManager.Upload> = HashMap()

    init {
        // Registered so onUploadComplete can prune mUploads when an Upload posts its completion.
        EventBus.getDefault().register(this)
        updateUrls()
    }

    fun updateUrls() {
        val userStore = UserStore.instance
        mUrls[UploadType.avatar] = userStore.avatarSetUrl
        mUrls[UploadType.attachments] = userStore.attachmentsSetUrl
        mUrls[UploadType.audioMessage] = userStore.audioSetUrl
        mUrls[UploadType.videoMessage] = userStore.videoSetUrl
    }

    fun makeUpload(file: File, uploadId: String, uploadType: UploadType) {
        val attachments = ArrayList<Attachment>()
        val userStore = UserStore.instance
        val mimeType: String? = FileFormatsResolver().getMimeTypeNative(file.absolutePath)
        // The file part is named after the enum constant, e.g. "avatar"; an unresolved MIME type
        // is sent as an empty string.
        attachments.add(FileAttachment(uploadType.name, file, mimeType ?: "", file.name))
        attachments.add(Attachment("token", userStore.resourceToken.toByteArray(), null))
        val upload = Upload(uploadId, attachments, mUrls[uploadType])
        mUploads[uploadId] = upload
        upload.start()
    }

    fun cancelUploadFor(uploadId: String?) {
        val task = mUploads[uploadId]
        if (task != null) {
            mUploads.remove(uploadId)
            task.cancel()
        }
    }

    fun cancelAllUploads() {
        for ((_, value) in mUploads) {
            value.cancel()
        }
        // Cleared after the loop rather than removing inside it, which would make the HashMap
        // iteration throw.
        mUploads.clear()
    }

    fun getCurrentPercentForId(uploadId: String?): Int {
        val task = mUploads[uploadId]
        // Returns -1 when no upload with that id is tracked; a tracked upload reports 0 until its
        // first progress step is published.
        return task?.mCurrentPercent ?: -1
    }

    fun setProgressBarForDownload(id: String, progressBar: ProgressBar) {
        val task = mUploads[id]
        // Ignored when the id is not tracked; the bar only changes on later progress callbacks.
        task?.progressBar = progressBar
    }

    enum class UploadType {
        avatar, attachments, audioMessage, videoMessage
    }

    @Subscribe
    fun onUploadComplete(event: UploadCompleteEvent) {
        mUploads.remove(event.id)
    }

    private class Upload(var mTaskId: String, private val mAttachments: List<Attachment>, private val mUrl: String?) : BytesProgressListener {
        var progressBar: ProgressBar? = null
        var mCurrentPercent = -1
        var mTask: UploadFiletask
        fun start() {
            mTask.execute()
        }

        fun cancel() {
            mTask.cancel()
        }

        override fun onBytesPosted(bytesTransferred: Long, bytesTotal: Long) {
            var percent = (bytesTransferred * 100 / bytesTotal).toInt()
            Logger.d("UPLOAD", "uploaded percent $percent")
            // if it's first run or percent is more than "was" + 3 or the upload is finished
            if (mCurrentPercent == -1 || percent > mCurrentPercent + 3 || percent == 100) {
                // Updates are throttled, e.g. 512 of 2048 bytes gives 25, after which the next
                // update needs 29 or more, or exactly 100.
                if (progressBar != null) {
                    //update progressbar
                    progressBar!!.progress = percent
                }
                // Stored so getCurrentPercentForId and the next throttling check see the last
                // published value.
                mCurrentPercent = percent
                //post event
                EventBus.getDefault().post(LoadEvent(mTaskId, mCurrentPercent, LoadEvent.State.IN_PROGRESS))
            }
        }

        init {
            // Overrides the -1 initializer, which runs earlier in declaration order.
            mCurrentPercent = 0
            mTask = UploadFiletask(object : TaskCallbackAdapter() {
                override fun onPostExecute(result: TaskResult?) {
                    super.onPostExecute(result)
                    var id = -1L
                    // With no result no completion event is posted, so the entry stays in mUploads
                    // until cancelled.
                    if (result == null) return
                    val response = result.result
                    if (response is NetworkResponse) {
                        val res = response.parsedEntity
                        if (res is UploadResourceResponse) {
                            val _id = res.files

                            // Only the first returned id is used; a missing or empty list reports
                            // -1.
                            if (_id != null && _id.isNotEmpty()) id = _id[0]
                        }
                    }
                    //post id for uploaded resource
                    EventBus.getDefault().post(UploadCompleteEvent(mTaskId, id))
                }
            }, mUrl, mAttachments, this)
        }
    }

    companion object {
        private var sInstance: UploadManager? = null

        @JvmStatic
        val instance: UploadManager
            get() {
                if (sInstance == null) {
                    // Created on first access; construction registers with EventBus and loads the
                    // URLs.
                    sInstance = UploadManager()
                }
                return sInstance!!
            }
    }
}
