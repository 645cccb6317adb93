/*
 * Maps file paths and URLs to a small built-in table of image and video formats, stored by
 * category in sSupportedExtensions. The public lookups first take the last dot-separated part of
 * the file name with getRawExtensionFor. They then pass it to getExtObjectFor, which scans every
 * category for a matching suffix or MIME subtype. isAudio uses its own fixed list, and
 * getMimeTypeNative asks the platform MimeTypeMap instead of the table.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.graphics.Color
import android.text.TextUtils
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

class FileFormatsResolver {
    /**
     * Returns the table's suffix, not the raw one: "a.jpeg" gives raw "jpeg", which first matches
     * the jpg entry through its "jpeg" subtype, so the result is "jpg". The raw part is not
     * lowercased here, so "A.JPG" finds no entry.
     */
    fun getFileExtensionFor(url: String?): String? {
        val extension = getRawExtensionFor(url)
        if (!(TextUtils.isEmpty(extension))) {
            val extensionObject = getExtObjectFor(extension)

            return extensionObject?.extension
        }

        return null
    }

    /**
     * Builds "type/subtype" from the matched entry: "clip.MOV" is lowercased to "mov" and gives
     * "video/quicktime", and "x.m4v" gives "video/mp4".
     */
    fun getMimeTypeFor(url: String?): String? {
        val extension = getRawExtensionFor(url)
        if (!(TextUtils.isEmpty(extension))) {
            val extensionObject = getExtObjectFor(extension!!.lowercase(Locale.getDefault()))

            return if (extensionObject != null) extensionObject.type + "/" + extensionObject.mimeTypeExtension else null
        }

        return null
    }

    /**
     * Lowercases the whole URL before extracting, so any case of a listed image suffix counts.
     */
    fun isImage(url: String): Boolean {
        if (!url.isNullOrEmpty()) {
            val urlLowerCase = url.lowercase(Locale.getDefault())

            val extension = getRawExtensionFor(urlLowerCase)
            if (!(TextUtils.isEmpty(extension))) {
                val extensionObject = getExtObjectFor(extension)

                return extensionObject?.type == "image"
            }
        }
        return false
    }

    fun isVideo(url: String): Boolean {
        if (!url.isNullOrEmpty()) {
            val urlLowerCase = url.lowercase(Locale.getDefault())

            val extension = getRawExtensionFor(urlLowerCase)
            if (!(TextUtils.isEmpty(extension))) {
                val extensionObject = getExtObjectFor(extension!!.lowercase(Locale.getDefault()))

                return extensionObject?.type == "video"
            }
        }
        return false
    }

    /**
     * Splits the whole string rather than the file name and checks only mp3, wav and ogg, none of
     * which are in the shared table. "song.MP3" is true, while text with no dot is tested as a
     * whole.
     */
    fun isAudio(url: String): Boolean {
        if (!url.isNullOrEmpty()) {
            // extract parts
            val parts = url.split(".").toTypedArray()
            if (parts.size == 0) {
                return false
            }
            val extension = parts[parts.size - 1]

            val audioExtensionSet = HashSet<String>()
            audioExtensionSet.add("mp3")
            audioExtensionSet.add("wav")
            audioExtensionSet.add("ogg")

            return audioExtensionSet.contains(extension.lowercase(Locale.getDefault()))
        }
        return false
    }

    fun getFileExtObjectFor(url: String?): FileExtension? {
        val extension = getRawExtensionFor(url)
        if (!(TextUtils.isEmpty(extension))) {
            extension!!
            return getExtObjectFor(extension.lowercase(Locale.getDefault()))
        } else {
            return null
        }
    }

    /**
     * File.getName keeps only the text after the last separator, and the last dot-separated part
     * is returned. "/x/a.b.JPG" gives "JPG", a name with no dot comes back whole, and a query
     * string stays attached, as in "jpg?x=1". A null or empty path gives null.
     */
    fun getRawExtensionFor(path: String?): String? {
        val fileName = File(path ?: "").getName()

        if (!(TextUtils.isEmpty(fileName))) {
            // extract parts
            val parts = fileName.split(".").toTypedArray()
            if (parts.size > 0) {
                return parts[parts.size - 1]
            }
        }

        return null
    }

    /**
     * Returns the first hit, and matching either field lets a MIME subtype such as "quicktime"
     * resolve to its entry. Category order follows HashMap iteration, but within a category the
     * array order decides, so "mp4" resolves to the mp4 entry before m4v.
     */
    private fun getExtObjectFor(rawExtension: String?): FileExtension? {
        for (categoryExtArray in sSupportedExtensions.values) {
            for (extension in categoryExtArray) {
                if (extension.extension == rawExtension || extension.mimeTypeExtension == rawExtension) {
                    return extension
                }
            }
        }

        return null
    }

    /**
     * type is the category, mimeTypeExtension is the MIME subtype, and color is an ARGB int parsed
     * from a hex string.
     */
    class FileExtension(var type: String, var extension: String, var mimeTypeExtension: String, var color: Int)

    fun getMimeTypeNative(url: String?): String? {
        val mimeType: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return mimeType
    }

    companion object {
        private val sSupportedExtensions: MutableMap<String, Array<FileExtension>> =
            HashMap()

        /**
         * Filled once when the class loads, and each map key repeats the type of its entries.
         */
        init {
            sSupportedExtensions.put(
                "image", arrayOf<FileExtension>(
                    FileExtension("image", "jpg", "jpeg", Color.parseColor("#50BEE8")),
                    FileExtension("image", "jpeg", "jpeg", Color.parseColor("#50BEE8")),
                    FileExtension("image", "png", "png", Color.parseColor("#A066AA")),
                    FileExtension("image", "tiff", "tiff", Color.parseColor("#A066AA")),
                    FileExtension("image", "gif", "gif", Color.parseColor("#50BEE8"))
                )
            )
            sSupportedExtensions.put(
                "video", arrayOf<FileExtension>(
                    FileExtension("video", "mov", "quicktime", Color.parseColor("#50BEE8")),
                    FileExtension("video", "3gp", "3gpp", Color.parseColor("#F7B84E")),
                    FileExtension("video", "wmv", "x-ms-wmv", Color.parseColor("#84BD5A")),
                    FileExtension("video", "mp4", "mp4", Color.parseColor("#F7B84E")),
                    FileExtension("video", "m4v", "mp4", Color.parseColor("#F7B84E"))
                )
            )
        }
    }
}
