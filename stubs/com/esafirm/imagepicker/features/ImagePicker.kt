// Stand-in for esafirm's image picker library (no registry serves it): the builder the app calls
// (create, single, includeVideo, showCamera, start) and reading the result (shouldHandle,
// getImages). The picker screen is ImagePickerActivity, which hands back the file the run chose.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.esafirm.imagepicker.model.Image

class ImagePicker private constructor(private val activity: Activity?, private val fragment: Fragment?) {
    private var single = false
    private var includeVideo = false
    private var showCamera = true

    fun single(): ImagePicker = apply { single = true }

    fun includeVideo(include: Boolean): ImagePicker = apply { includeVideo = include }

    fun showCamera(show: Boolean): ImagePicker = apply { showCamera = show }

    /**
     * ImagePickerActivity, started here, reads none of these three extras and answers at once with
     * one preset file, whereas esafirm's real picker shows a gallery that follows the single,
     * video and camera options.
     */
    fun start() {
        val context = activity ?: fragment!!.requireActivity()
        val intent = Intent(context, ImagePickerActivity::class.java)
            .putExtra(ImagePickerActivity.EXTRA_SINGLE, single)
            .putExtra(ImagePickerActivity.EXTRA_INCLUDE_VIDEO, includeVideo)
            .putExtra(ImagePickerActivity.EXTRA_SHOW_CAMERA, showCamera)
        if (fragment != null) fragment.startActivityForResult(intent, RC_IMAGE_PICKER)
        else activity!!.startActivityForResult(intent, RC_IMAGE_PICKER)
    }

    companion object {
        const val RC_IMAGE_PICKER = 553

        @JvmStatic
        fun create(activity: Activity): ImagePicker = ImagePicker(activity, null)

        @JvmStatic
        fun create(fragment: Fragment): ImagePicker = ImagePicker(null, fragment)

        @JvmStatic
        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null

        @JvmStatic
        fun getImages(data: Intent?): List<Image> =
            data?.getStringArrayListExtra(ImagePickerActivity.EXTRA_SELECTED_PATHS)
                ?.mapIndexed { i, path -> Image(i.toLong(), path.substringAfterLast('/'), path) } ?: emptyList()
    }
}
