/*
 * Downloads one ticket-reply attachment into the given file by posting the auth parameters plus
 * attachment_id as a URL-encoded body.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkRequest
import com.jalnovex.commonappcomponents.main_classes.utils.MapToUrlEncoder
import java.io.File
import java.util.HashMap

class GetTicketReplyAttachmentTask(taskCallback: TaskCallback,
                                   attachmentId: String,
                                   inputFile: File) : DownloadFileTask(taskCallback, ApiPaths.instance.getTicketReplyAttachment, inputFile, object : NetworkRequest.BytesProgressListener {
    /**
     * Progress reports are ignored.
     */
    override fun onBytesPosted(bytesTransferred: Long, bytesTotal: Long) {
    }
}, initParams(attachmentId)) {

    companion object {
        private fun initParams(attachmentId: String): HashMap<String, String> {
            val params = ParamsUtils.authParams
            // The attachment id is added to the map returned by ParamsUtils.authParams, and that
            // map becomes mParams.
            params["attachment_id"] = attachmentId
            return params
        }
    }

    // Encodes mParams, with its auth fields and attachment_id, into the form body of the request.
    override fun prepareBody(): String? = MapToUrlEncoder().endcode(mParams as Map<*, *>)

    // POST matches prepareBody, which carries the parameters in the body rather than the URL.
    override fun getMethodType(): String = "POST"
}
