/*
 * Fetches a URL with GET and no body into the given file and reports progress while it does so.
 * prepareRequest first runs the base setup, then attaches the file and registers this task as the
 * progress listener. Each progress event is reposted through C.appHandler before it reaches the
 * external listener. parseResult returns null, so no response entity is produced.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest.BytesProgressListener
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.constants.C
import java.io.File

open class DownloadFileTask(
    taskCallback: TaskCallback?,
    private val url: String,
    private val mInputFile: File?,
    private val mExternalListener: BytesProgressListener?,
    params: Any? = null
) : BaseApiTask(taskCallback, params, null), BytesProgressListener {

    override fun getUrl(): String {
        return url
    }

    override fun getMethodType(): String {
        return "GET"
    }

    /**
     * Marks the request manager as cancelled, then deletes the target file if one was given.
     */
    fun cancel() {
        mRequestManager.setCanceled(true)
        if (mInputFile != null) {
            mInputFile.delete()
        }
    }

    override fun prepareBody(): String? {
        return null
    }

    /**
     * Order matters here: the base setup runs first, and only then are the file and this task as
     * listener set on mNetworkRequest.
     */
    override fun prepareRequest() {
        super.prepareRequest()
        mNetworkRequest.inputFile = mInputFile
        mNetworkRequest.bytesProgressListener = this
    }

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
        // do nothing
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return false
    }

    override fun parseResult(responseCode: Int, bodyToParse: String?) : Any? {
        return null // do nothing
    }

    /**
     * C.appHandler must be set before progress arrives, because !! throws otherwise. With a null
     * external listener, each posted Runnable does nothing.
     */
    override fun onBytesPosted(bytesTransferred: Long, bytesTotal: Long) {
        // progress is forwarded to the external listener on the app handler's thread
        C.appHandler!!.post(Runnable {
            if (mExternalListener != null) {
                mExternalListener.onBytesPosted(bytesTransferred, bytesTotal)
            }
        })
    }
}
