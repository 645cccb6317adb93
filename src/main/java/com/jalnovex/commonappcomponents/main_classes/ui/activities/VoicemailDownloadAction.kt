/*
 * Opens a voicemail recording, downloading it first when no local copy exists. The file is named
 * from created_epoch plus ".wav" in the downloads directory, so invoking this again for the same
 * message opens the stored file through OpenPreviewFunc. Otherwise it downloads into a newly
 * created file and hands both the file and the open function to VoicemailTaskCallback.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.tasks.DownloadFileTask
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.VoicemailMessage
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility

internal class VoicemailDownloadAction(private val voicemailMessage: VoicemailMessage, private val activity: MainActivity):
    () -> Unit
{
    override fun invoke()
    {
        openOrDownload()
    }

    private fun openOrDownload()
    {
        val fileName = voicemailMessage.created_epoch.toString() + ".wav"
        val filesUtility = FilesUtility()
        val path = filesUtility.downloadsDir.absolutePath + "/" + fileName
        val onOpenFileCompleted = MainActivity.OpenPreviewFunc(activity)
        if (filesUtility.fileExists(path))
        {
            onOpenFileCompleted(path)
        }
        else
        {
            // An empty company domain falls back to the API's default domain before the URL is
            // formatted.
            val domain = if (UserStore.instance.companyDomain.isEmpty()) ApiPaths.instance.domain else UserStore.instance.companyDomain
            val downloadLink = String.format(ApiPaths.instance.downloadVoicemail, domain, voicemailMessage.voicemail_id, voicemailMessage.uuid)
            val outputFile = filesUtility.createFileInDownloads(fileName)

            // The progress dialog is expected to be hidden by the task callback.
            activity.showProgressDialog()
            DownloadFileTask(MainActivity.VoicemailTaskCallback(activity, onOpenFileCompleted, outputFile), downloadLink, outputFile, null, null).execute()
        }
    }
}
