/*
 * Shows the image whose path arrives in the IMAGE_KEY extra in a square, fixed-ratio crop view,
 * turned upright according to its EXIF orientation, and returns the path of the cropped file.
 * onCreate must call defineRotate before getBitmap, because getBitmap applies the rotate field
 * that defineRotate sets. Tapping OK crops and saves on a background thread. It then posts back to
 * C.appHandler to set RESULT_OK with RESULT_FILE_PATH and finish.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.edmodo.cropper.CropImageView
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.crop_image.CropImageViewScreenView
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import java.io.File
import java.io.FileInputStream

class CropImageActivity : BaseCountingActivity() {

    private lateinit var mainView: CropImageViewScreenView
    private var rotate = 0f
    private var imagePath = ""
    private val cropImageView: CropImageView
        get() = mainView.cropImageView

    companion object {
        private const val TAG = "CropImageActivity"
        const val IMAGE_KEY = "image-key"
        const val RESULT_FILE_PATH = "result-file-path-key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = CropImageViewScreenView(this)
        mainView.placeInActivity(this)
        mainView.okButton.setOnClickListener { onOkClick(null) }
        mainView.cancelButton.setOnClickListener { onCancelClick(null) }
        val mayBeImagePath = intent.getStringExtra(IMAGE_KEY)
        // Without a path the crop view stays empty and the screen stays open; a path that cannot
        // be decoded finishes at once with no result set.
        if (!TextUtils.isEmpty(mayBeImagePath)) {
            imagePath = mayBeImagePath!!
            defineRotate(imagePath)
            val bitmap = getBitmap(imagePath)
            if (bitmap != null) {
                cropImageView.setImageBitmap(bitmap)
                cropImageView.setAspectRatio(1, 1)
                cropImageView.setGuidelines(0)
                cropImageView.setFixedAspectRatio(true)
            } else {
                finish()
            }
        }
    }

    fun onCancelClick(view: View?) {
        finish()
    }

    fun onOkClick(view: View?) {
        // If saving fails nothing is posted, so the screen stays open with no result.
        Thread {
            val croppedBitmap = cropImageView.croppedImage
            val utility = FilesUtility()
            // The crop is saved under the original file name, in the folder that holds the avatar
            // path; for example, a.jpg with an avatar path of /x/avatars/me.png gives
            // /x/avatars/a.jpg.
            val file = File(utility.getAvatarPath().parentFile.absolutePath + File.separator + File(imagePath).name)
            val success = utility.saveBitmapToFile(croppedBitmap, file.absolutePath)
            if (success) {
                C.appHandler!!.post {
                    val intent = Intent()
                    intent.putExtra(RESULT_FILE_PATH, file.absolutePath)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }.start()
    }

    fun defineRotate(imagePath: String) {
        try {
            val exif = ExifInterface(imagePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            // Other orientations, mirrored ones included, and any failure to read the EXIF data
            // leave rotate at 0.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270f
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getBitmap(path: String?): Bitmap? {
        var bitmap: Bitmap? = null
        return try {
            val file = File(path)
            val ops = BitmapFactory.Options()
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888
            val input = FileInputStream(file)
            bitmap = input.use { BitmapFactory.decodeStream(it, null, ops) }
            // The decoded image is copied through a matrix rotated by rotate, even when rotate is
            // 0; a null decode skips this and returns null.
            bitmap?.let {
                val matrix = Matrix()
                matrix.postRotate(rotate)
                return Bitmap.createBitmap(
                    it,
                    0,
                    0,
                    it.width,
                    it.height,
                    matrix,
                    true
                )
            }
            bitmap
        } catch (e: Exception) {
            Logger.printException(TAG, e)
            bitmap
        }
    }
}
