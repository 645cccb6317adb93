package com.jalnovex.commonappcomponents.main_classes.utils.photos_management

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.widget.ImageView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Loads remote images into views and keeps a PNG copy of each in the app cache directory.
 */
object SetImageTool {
    private const val TAG = "SetImageTool"
    private var sPicasso: Picasso? = null
    @JvmStatic
    fun setImage(
        pictureUrl: String,
        imageView: ImageView?,
        refreshCache: Boolean,
        callback: Callback?
    ) {
        // The token is added only to the network URL. The view tag and the cache file name use the
        // bare URL, so a new token still finds the same cached file.
        val pictureUrl1 =
            pictureUrl + "/" + UserStore.instance.resourceToken
        Logger.d(
            "set_picture",
            "setting pic url path $pictureUrl1"
        )
        // The tag records the latest URL asked for this view. Callbacks compare against it so a
        // late load for an older URL clears the view instead of showing the wrong picture.
        imageView?.tag = pictureUrl
        //retrieve from internal storage to see if picture was already cached, stored as base64 encoded 
//of the original url
        val path = C.appContext!!.cacheDir.absolutePath
        // The file name is the Base64 of the bare URL, flags 0, with "/" written as "_".
        val key = Base64.encodeToString(
            pictureUrl.toByteArray(charset("UTF-8")), 0
        ).replace('/', '_')
        val picturePath = "$path/$key"
        val pictureFile = File(picturePath)
        // A cached file is loaded from disk and the network request is skipped, unless a refresh is asked.
        if (!refreshCache && pictureFile.exists()) {
            getInstance(C.appContext)!!.load(pictureFile)
                .into(imageView, object : Callback {
                    override fun onSuccess() {
                        callback?.onSuccess()
                        val tag = imageView?.tag
                        if (tag is String && tag != pictureUrl) {
                            imageView?.setImageDrawable(null)
                        }
                    }

                    override fun onError(e: Exception) {
                        callback?.onError(e)
                    }
                })
            // Returning stops the network load from also running for a cached image.
            return
        }
        getInstance(C.appContext)!!.load(Uri.parse(pictureUrl1))
            .transform(object : Transformation {
                // Saving the bitmap here means the cached copy holds the decoded image. A write
                // failure is printed and the partial file removed, and the image is still shown.
                override fun transform(source: Bitmap): Bitmap {
                    try {
                        FileOutputStream(pictureFile.getAbsolutePath()).use { out ->
                            source.compress(
                                Bitmap.CompressFormat.PNG,
                                100,
                                out
                            )
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        pictureFile.delete()
                    }
                    return source
                }

                // Picasso uses this key in its memory cache key for the transformed result.
                override fun key(): String {
                    return pictureUrl
                }
            }).into(imageView, object : Callback {
                override fun onSuccess() {
                    callback?.onSuccess()
                    val tag = imageView?.tag
                    if (tag is String && tag != pictureUrl) {
                        imageView?.setImageDrawable(null)
                    }
                }

                override fun onError(e: Exception) {
                    Logger.d(TAG, e.message)
                    // Clears the view so a failed load leaves no stale picture.
                    imageView?.setImageDrawable(null)
                    callback?.onError(e)
                }
            })
    }

    /**
     * One Picasso is built on the first call and then reused. The context must be non-null on that
     * first call.
     */
    fun getInstance(context: Context?): Picasso? {
        if (sPicasso == null) {
            sPicasso = Picasso.Builder(context!!).build()
        }
        return sPicasso
    }
}
