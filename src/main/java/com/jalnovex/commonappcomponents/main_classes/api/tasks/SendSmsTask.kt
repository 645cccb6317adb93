/*
 * Sends one outgoing text to the send-SMS path, using the shared auth params plus the destination
 * and body. Before the task runs, a message row and its source already exist locally, and
 * messageId and sourceId tie the task to them. On a parsed success, the row is marked sent with
 * the server's SMS id. On error, the row is removed and the source's preview is put back.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.SendSmsResponse
import com.jalnovex.commonappcomponents.main_classes.managers.SipImMessagesManager
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm

class SendSmsTask(
    val number: String,
    body: String,
    val messageId: Long,
    val lastMessageContentBeforeSend: String,
    val sourceId: Long
) : BaseUrlEncodedBodyTask(null, ParamsUtils.authParams.apply {
    put("destination_number", number)
    put("body", body)
}, SendSmsResponse::class.java) {
    override fun getUrl(): String {
        return ApiPaths.instance.sendSms
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        val sendSmsResponse = response?.parsedEntity as? SendSmsResponse

        // Only a body that parses as SendSmsResponse counts as success; otherwise nothing is
        // updated and the listener is not called.
        sendSmsResponse?.let {
            val sipImMessage = MessagesRealm.instance.getMessageById(messageId)
            if (sipImMessage != null) {
                MessagesRealm.instance.updateSipImMessageStatus(sipImMessage,
                    status = true, smsId = sendSmsResponse.data.smsId)
            }
            val listener = SipImMessagesManager.listener
            // The number kept as a property tells the listener which conversation changed.
            listener?.messageStatusChanged(number, "")
        }
    }

    override fun internalHandleErrorResult(response: NetworkResponse?) {
        // Deleting the unsent row and restoring lastMessageContentBeforeSend undoes the earlier
        // local insert. The other source fields are passed back unchanged.
        MessagesRealm.instance.deleteMessageWithId(messageId)
        val source = SourcesRealm.instance.getSourceById(sourceId)
        if (source != null) {
            SourcesRealm.instance.updateSource(source, source.lastUpdateTime, source.lastDisplayName,
                lastMessageContentBeforeSend, source.lastUnreadCount)
        }
    }
}
