// Stand-in for aditya's file browser library (no registry serves it): its chooser screen answers
// at once with the file the run chose (FileChooser.chosenPath, or the system property
// "filechooser.file") as a file Uri in the result's data; with none, or a missing file, it answers
// cancelled. It posts its start and stop to the EventBus as the library does.
package com.aditya.filebrowser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import org.greenrobot.eventbus.EventBus
import java.io.File

class FileChooser : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = chosenPath ?: System.getProperty("filechooser.file")
        if (path != null && File(path).exists()) {
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(File(path))))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(FILE_PICKER_ACTIVITY_START)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().post(FILE_PICKER_ACTIVITY_STOP)
    }

    companion object {
        const val FILE_PICKER_ACTIVITY_START = "file_picker_activity_start"
        const val FILE_PICKER_ACTIVITY_STOP = "file_picker_activity_stop"

        /** The file the next choice hands back; null falls back to the system property. */
        @JvmStatic
        var chosenPath: String? = null
    }
}
