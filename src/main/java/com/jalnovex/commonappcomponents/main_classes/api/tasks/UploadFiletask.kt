package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.google.gson.Gson
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest.BytesProgressListener
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.UploadResourceResponse
import com.jalnovex.commonappcomponents.main_classes.constants.C

/**
 * Posts the attachments as multipart/form-data to a resource route and parses the answer, {"files":
 * [id]}, as UploadResourceResponse. Progress goes to the external listener on the app handler.
 */
class UploadFiletask(
    taskCallback: TaskCallback?,
    private val mUrl: String?,
    private val mAttachments: List<NetworkRequest.Attachment>,
    private val mExternalListener: BytesProgressListener?
) : BaseApiTask(taskCallback, null, UploadResourceResponse::class.java), BytesProgressListener {

    override fun getUrl(): String? {
        return mUrl
    }

    override fun getMethodType(): String {
        return NetworkRequest.POST
    }

    fun cancel() {
        mRequestManager.setCanceled(true)
    }

    override fun prepareBody(): String? {
        return null
    }

    override fun prepareRequest() {
        super.prepareRequest()
        mNetworkRequest.attachments = mAttachments
        mNetworkRequest.bytesProgressListener = this
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        // UploadManager reads the parsed answer from the task result.
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return false
    }

    override fun parseResult(responseCode: Int, bodyToParse: String?): Any? {
        if (responseCode != 200 || bodyToParse == null) return null
        return try {
            Gson().fromJson(bodyToParse, UploadResourceResponse::class.java)
        } catch (e: Exception) {
            null
        }
    }

    override fun onBytesPosted(bytesTransferred: Long, bytesTotal: Long) {
        C.appHandler!!.post {
            mExternalListener?.onBytesPosted(bytesTransferred, bytesTotal)
        }
    }
}
