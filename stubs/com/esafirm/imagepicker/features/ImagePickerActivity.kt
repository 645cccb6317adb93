// Stand-in for esafirm's image picker screen: instead of a gallery it answers at once with the file
// the run chose (ImagePickerActivity.pickedPath, or the system property "imagepicker.file"); with
// none, or a file that does not exist, it answers cancelled. It posts its start and stop to the
// EventBus as the library does, so the app knows its screen is covered by the picker.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.os.Bundle
import org.greenrobot.eventbus.EventBus
import java.io.File

class ImagePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = pickedPath ?: System.getProperty("imagepicker.file")
        if (path != null && File(path).exists()) {
            setResult(RESULT_OK, intent.putStringArrayListExtra(EXTRA_SELECTED_PATHS, arrayListOf(path)))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().post(IMAGE_PICKER_ACTIVITY_START)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().post(IMAGE_PICKER_ACTIVITY_STOP)
    }

    companion object {
        const val IMAGE_PICKER_ACTIVITY_START = "image_picker_activity_start"
        const val IMAGE_PICKER_ACTIVITY_STOP = "image_picker_activity_stop"
        const val EXTRA_SINGLE = "single"
        const val EXTRA_INCLUDE_VIDEO = "include_video"
        const val EXTRA_SHOW_CAMERA = "show_camera"
        const val EXTRA_SELECTED_PATHS = "selected_paths"

        /** The file the next pick hands back; null falls back to the system property. */
        @JvmStatic
        var pickedPath: String? = null
    }
}
