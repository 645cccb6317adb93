/*
 * Shows one support ticket and lets the user reply to it or open its attachments. The ticket comes
 * from the launching intent, and its subject and status are shown at once. GetTicketTask then
 * fetches fresh data, and onApiResultSuccess swaps in the new ticket, its status and its replies
 * list. Reply text comes back from AddSupportTicketActivity through onActivityResult and is sent
 * with AddTicketReplyTask, whose success starts another fetch. Going back always returns the
 * current ticket to the caller.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetTicketResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AddTicketReplyTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetTicketReplyAttachmentTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetTicketTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.jalnovex.commonappcomponents.main_classes.model.TicketReplyAttachment
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.TicketRepliesAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.support.OneTicketView
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import java.io.File

class OneTicketActivity : BaseActivity() {
    companion object {
        /**
         * onActivityResult matches this code to recognise the reply screen's result.
         */
        const val REQUEST_CODE_REPLY = 123

        /**
         * The same key is used to read the ticket in onCreate, to pass it to the reply screen and
         * to return it to the caller.
         */
        const val TICKET = "ticket"
    }

    lateinit var mainView: OneTicketView

    /**
     * onApiResultSuccess replaces this with the fetched ticket, so onBackPressed returns the
     * latest status and replies.
     */
    lateinit var ticket: SupportTicket

    private var fileManager = FilesUtility()

    private var fileFormatsResolver = FileFormatsResolver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = OneTicketView(this)
        setContentView(mainView)

        // The cast throws if the extra is missing or is not a SupportTicket. Subject and status
        // come from this copy until the fetch completes.
        ticket = intent.getSerializableExtra(TICKET) as SupportTicket
        mainView.subjectTextView.text = ticket.subject
        setStatus()

        mainView.backClickListener = {
            onBackPressed()
        }

        mainView.replyClickListener = {
            onReplyClick()
        }

        requestTicket()
    }

    private fun requestTicket() {
        C.appHandler!!.post {
            showProgressDialog()
            // The callback only closes the progress dialog. The fetched data is applied in
            // onApiResultSuccess.
            GetTicketTask(object : TaskCallbackAdapter() {
                override fun onPostExecute(result: TaskResult?) {
                    hideProgressDialog()
                }
            }, ticket.id).execute()
        }
    }

    /**
     * Back always finishes with RESULT_OK and the ticket, so the caller gets any status that
     * changed during the fetch.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra(TICKET, ticket)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun setStatus() {
        // The label comes from a string resource. If it read "Status" and the localized status
        // were "Open", this would produce "Status: Open".
        val statusStr = String.format("%s: %s",
                R.string.status.stringFromRes(),
                ticket.localizedStatus)
        mainView.statusTextView.text = statusStr
    }

    override fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        // The task type and the parsed entity type must both match. Results of any other task are
        // ignored.
        if (task is GetTicketTask && response.parsedEntity is GetTicketResponse) {
            ticket = (response.parsedEntity as GetTicketResponse).data
            setStatus()
            // log entries are not shown in the replies list
            val replies = (response.parsedEntity as GetTicketResponse)
                .data
                .replies
                .filter { it.type != "log" }.toTypedArray()
            // Each fetch builds a new adapter, which replaces the whole list. Attachment taps in a
            // row go to onAttachmentClick.
            mainView.listView.adapter = TicketRepliesAdapter(replies) {
                onAttachmentClick(it)
            }
        } else if(task is AddTicketReplyTask){
            // After a reply is posted, the ticket is fetched again so the new reply appears in the
            // list.
            requestTicket()
        }
    }

    /**
     * The reply screen gets the current ticket. The typed reply comes back in onActivityResult
     * under REQUEST_CODE_REPLY.
     */
    private fun onReplyClick() {
        val intent = Intent(this, AddSupportTicketActivity::class.java)
        intent.putExtra(TICKET, ticket)
        startActivityForResult(intent, REQUEST_CODE_REPLY)
    }

    private fun onAttachmentClick(attachment: TicketReplyAttachment) {
        val downloadsDir = fileManager.downloadsDir
        // Only the last path segment is kept, so "a/b/report.pdf" becomes "report.pdf".
        val fileName = File(attachment.name).name
        val filePath = downloadsDir.absolutePath + "/" + fileName
        val file = File(filePath)
        // If the resolved path leaves the downloads directory, nothing happens. For example, a
        // name of ".." gives a canonical parent outside it.
        if (file.canonicalFile.parentFile != downloadsDir.canonicalFile) {
            return
        }
        // A file that is already downloaded is shared at once, with no network call.
        if (fileManager.fileExists(file.absolutePath)) {
            Utils.shareFile(file, this, fileFormatsResolver.getMimeTypeNative(file.absolutePath))
        } else {
            showProgressDialog()
            // The target file is created before the download, and the task is given this file.
            val targetFile = fileManager.createFileInDownloads(fileName)
            GetTicketReplyAttachmentTask(object : TaskCallbackAdapter() {
                override fun onPostExecute(result: TaskResult?) {
                    hideProgressDialog()
                    val response = result?.result as? NetworkResponse
                    // Without a NetworkResponse the dialog is closed, the empty target file is
                    // deleted, and no share or error alert follows.
                    if (response == null) {
                        targetFile?.delete()
                        return
                    }
                    C.appHandler!!.post {
                        val file = File(targetFile!!.absolutePath)
                        // A successful response with an empty file still counts as a failure. The
                        // file is deleted, so the next tap downloads it again instead of sharing
                        // an empty file.
                        if (response.isSuccessful && file.length() > 0) {
                            Utils.shareFile(targetFile, this@OneTicketActivity,
                                    fileFormatsResolver.getMimeTypeNative(targetFile.absolutePath))
                        } else {
                            file.delete()
                            AlertDialogController(this@OneTicketActivity,
                                    null,
                                    R.string.error.stringFromRes(),
                                    arrayOf(AlertDialogController.AlertAction("OK") {}),
                                    null).show()
                        }
                    }
                }
            }, attachment.id, targetFile!!).execute()

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reply is sent only for RESULT_OK with data. A cancelled reply screen sends nothing.
        if (requestCode == REQUEST_CODE_REPLY && resultCode == Activity.RESULT_OK && data != null) {
            // If the "reply-details-result" extra is absent, let is skipped and nothing is sent.
            val reply = data.getStringExtra("reply-details-result")

            reply?.let { replyTxt ->
                C.appHandler?.post {
                    showProgressDialog()
                    // This callback only closes the dialog. The refetch of the ticket happens in
                    // onApiResultSuccess once this task succeeds.
                    AddTicketReplyTask(object : TaskCallbackAdapter() {
                        override fun onPostExecute(result: TaskResult?) {
                            hideProgressDialog()
                        }
                    }, ticket.id, replyTxt).execute()
                }
            }
        }
    }
}
