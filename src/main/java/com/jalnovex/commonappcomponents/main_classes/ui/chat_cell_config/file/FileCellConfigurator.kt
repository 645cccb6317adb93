/*
 * Binds a message's first file attachment to a file chat cell. For images, videos and audio
 * messages whose file is not on disk and not already downloading, it asks the shared
 * DownloadManager to fetch the file. It then fills the extension icon, a readable size, the
 * left-view click handler and the display name. Last, it asks the UploadManager and
 * DownloadManager singletons for this message's progress and shows either the icon or a progress
 * bar. Subclasses only supply createRealCell, which builds the concrete incoming or outgoing cell
 * that this binding later fills.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.file

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.DownloadManager
import com.jalnovex.commonappcomponents.main_classes.managers.UploadManager
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BaseChatCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.tools.FileExtensionIconManager
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.FileCellProtocol
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.RandomColorTool
import java.util.Locale

/**
 * Base for the incoming and outgoing file configurators; the nullable activity is asserted
 * non-null before it reaches BaseChatCellConfigurator.
 */
abstract class FileCellConfigurator(
    activity: Activity?,
    private val mFileFormatsResolver: FileFormatsResolver,
    private val mRandomColorTool: RandomColorTool,
    incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    private val mOnLeftViewClickListener: MessagesListAdapter.OnLeftViewClickListener?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    private val onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : BaseChatCellConfigurator(activity!!, incomingOutoingConfigurator, replyMessageEventsListener, onUserInfoRequiredListener)
{
    companion object {
        private const val TAG = "FileCellConfigurator"
        /**
         * Eight density-independent units turned into pixels, for example 16px at density 2; both
         * subclasses use it as the icon background radius.
         */
        val CORNER_RADIUS_FILE_ICON_CONTAINER = AndroidUtils.density * 8f
    }

    private val filesUtility = FilesUtility()
    /**
     * Built once per configurator from the same resolver and color tool, so every cell bound by
     * this instance shares them.
     */
    private val fileIconManager = FileExtensionIconManager(mFileFormatsResolver, mRandomColorTool)

    override fun configureContent(cell: BaseChatCellProtocol, message: Message?, replyVisible: Boolean, nameVisible: Boolean) {
        // Cells that are not file cells are left untouched.
        if (cell !is FileCellProtocol) return

        val messageId = message!!.id

        if (message.hasAttachments()) {
            // Only the first resource is shown, even when the message carries several.
            val resource = message.resources[0]!!

            val filename = resource.originalName

            //configure file icon container
            val localUrl = resource.localUrl
            val remoteUrl = resource.publicUrl

            // Checking the in-flight state first keeps a rebind during scrolling from requesting
            // the same download again.
            if (!DownloadManager.instance.isDownloadingForId(message.id.toString())) {
                // Other file types are not fetched from here; only images, videos and audio
                // messages are.
                if (mFileFormatsResolver.isImage(filename) || mFileFormatsResolver.isVideo(filename) || message.messageType == MessageType.audio) {
                    // A local path that is set but points to a deleted file also triggers a
                    // download.
                    if (TextUtils.isEmpty(localUrl) || !filesUtility.fileExists(localUrl)) {
                        Logger.d(TAG, "trying start download for " + resource.publicUrl)
                        DownloadManager.instance.maybeStartDownloadForMessage(message, message.id.toString())
                    }
                }
            }

            fileIconManager.manage(cell.fileAttachmentView.fileIconView.fileExtensionTextView, remoteUrl, filename)

            //configure file size
            val size = resource.size
            // Zero or a negative size counts as unknown and clears the label.
            if (size > 0) {
                var value: Double
                val unit: String

                // Strictly above 1,048,576 bytes shows MB, otherwise KB: 1,572,864 gives "1.50
                // MB", 512 gives "0.50 KB", and exactly 1,048,576 gives "1024.00 KB".
                if (size > 1024 * 1024) {
                    value = size.toDouble() / (1024 * 1024)
                    unit = "MB"
                }
                else {
                    value = size.toDouble() / 1024
                    unit = "KB"
                }

                // The default locale picks the decimal separator, so some devices show "1,50 MB".
                cell.fileAttachmentView.fileSizeTextView.setText(String.format(Locale.getDefault(), "%.2f " + unit, value))
            }
            else //unknown size
                cell.fileAttachmentView.fileSizeTextView.setText("")

            //configure left view
            cell.fileAttachmentView.leftViewContainer.setOnClickListener {
                // This fires on a completed click, so a scroll that starts here does not trigger it.
                mOnLeftViewClickListener?.onLeftViewClick(messageId)
            }

            // Audio messages show the localized voice-message label instead of the stored file
            // name.
            cell.fileAttachmentView.filenameTextView.text = if (message.messageType == MessageType.audio) R.string.voice_message.stringFromRes() else resource.originalName
        }

        // Progress is read even when there is no attachment; a negative percent means that manager
        // has no transfer for this key. Uploads are keyed by requestID and downloads by the id
        // string.
        val uploadProgress = UploadManager.instance.getCurrentPercentForId(message.requestID)
        val downloadProgress = DownloadManager.instance.getCurrentPercentForId(messageId.toString())
        Logger.d(TAG, "download percent $downloadProgress")

        // Resetting the bar to 0 keeps a recycled cell from showing an earlier message's progress.
        if (uploadProgress < 0 && downloadProgress < 0) {
            cell.fileAttachmentView.fileIconView.visibility = View.VISIBLE
            cell.fileAttachmentView.progressContainer.visibility = View.GONE
            cell.fileAttachmentView.progressBar.progress = 0
        }
        else { //we are uploading or downloading
            // Visibility is written only when it differs from the target value.
            if (cell.fileAttachmentView.fileIconView.visibility != View.GONE)
                cell.fileAttachmentView.fileIconView.visibility = View.GONE

            if (cell.fileAttachmentView.progressContainer.visibility != View.VISIBLE)
                cell.fileAttachmentView.progressContainer.visibility = View.VISIBLE

            // With one side idle at a negative value, the larger value is the active transfer's
            // percent.
            val currentProgress = Math.max(uploadProgress, downloadProgress)

            // The manager with the higher percent gets the bar bound to it; on a tie the download
            // manager wins.
            if (uploadProgress > downloadProgress)
                UploadManager.instance.setProgressBarForDownload(message.requestID, cell.fileAttachmentView.progressBar)
            else
                DownloadManager.instance.setProgressBarForDownload(message.id.toString(), cell.fileAttachmentView.progressBar)

            Logger.d(TAG, "setting progress $currentProgress")
            // The tag is the same id string the download manager is keyed by here.
            cell.fileAttachmentView.progressBar.tag = message.id.toString()
            cell.fileAttachmentView.progressBar.progress = currentProgress
        }
    }

    /**
     * File cells get no random inset, so the container margins are left as they are.
     */
    override fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?) { }
}
