/*
 * Keeps app-private downloads and recordings folders under the context's files directory, and
 * creates, copies, clears and saves files in them. Every folder access goes through getDirectory,
 * which reads C.appContext with !!. That context must therefore be set before any call that
 * touches a folder. copyUrlsToDownloads streams content URIs into new download files.
 * clearDownloadsExceptLatest deletes files listed by DownloadEntryRealm and then removes those
 * records.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.DownloadEntry
import com.jalnovex.commonappcomponents.main_classes.realm.DownloadEntryRealm
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class FilesUtility {
    fun createFileInDownloads(fileName: String): File? {
        return createFileIn(this.downloadsDir, fileName)
    }

    fun createFileInRecordings(fileName: String): File? {
        return createFileIn(this.recordingsDir, fileName)
    }

    /**
     * The canonical check rejects names like "../x" that resolve outside the folder, and appending
     * the separator also rejects a sibling such as "downloads2". If the file already exists,
     * createNewFile leaves it alone and the existing file is returned.
     */
    private fun createFileIn(directory: File, fileName: String): File? {
        val path = directory.absolutePath
        val file = File("$path/$fileName")
        try {
            if (!file.canonicalPath.startsWith(directory.canonicalPath + File.separator)) {
                return null
            }
            file.createNewFile()
            return file
        } catch (e: IOException) {
            Logger.printException(TAG, e)
            return null
        }
    }

    fun fileExists(path: String?): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }
        val file = File(path!!)
        return file.exists()
    }

    val downloadsDir: File
        get() = getDirectory(DOWNLOADS)

    val recordingsDir: File
        get() = getDirectory(RECORDINGS)

    /**
     * name carries both slashes, so the result is ".../files/downloads/", and the folder is
     * created on every access if it is missing.
     */
    private fun getDirectory(name: String): File {
        val appContext: Context = C.appContext!!
        val filesDir = appContext.filesDir
        val dir = File(filesDir.absolutePath + name)

        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    /**
     * File.length is 0 for a missing file too, and in that case delete returns false.
     */
    fun deleteFileIfEmpty(filePath: String?): Boolean {
        if (!TextUtils.isEmpty(filePath)) {
            val file = File(filePath!!)
            // check content
            if (file.length() == 0L) {
                return file.delete()
            }
        }
        return false
    }

    /**
     * Only builds the path; nothing is created on disk.
     */
    fun getAvatarPath(): File {
        val appContext: Context = C.appContext!!
        val filesDir = appContext.filesDir
        val path = filesDir.absolutePath + "/avatar"
        return File(path)
    }

    fun clearDownloadsDir() {
        // Deletes top-level files only and leaves subfolders in place.
        for (file in this.downloadsDir.listFiles()) {
            if (file.isFile) {
                file.delete()
            }
        }
    }

    /**
     * Each entry's url is treated as a local path. Only entries whose file existed are removed
     * from the store, so records whose files are missing remain.
     */
    fun clearDownloadsExceptLatest(keptEntriesCount: Int) {
        val oldEntries = DownloadEntryRealm.getEntriesOlderThanLatest(keptEntriesCount)
        val deleted = ArrayList<DownloadEntry>()

        for (entry in oldEntries) {
            val path = entry.url ?: ""
            val file = File(path)
            if (file.exists()) {
                file.delete()
                deleted.add(entry)
            }
        }

        if (!deleted.isEmpty()) {
            DownloadEntryRealm.removeEntries(deleted.toTypedArray())
        }
    }

    fun clearRecordingsDir() {
        for (file in this.recordingsDir.listFiles()) {
            if (file.isFile) {
                file.delete()
            }
        }
    }

    fun copyUrlsToDownloads(list: List<Uri>, activity: Activity): MutableList<File> {
        val files: MutableList<File> = ArrayList<File>()
        for (singleUri in list) {
            val inputStream = activity.getContentResolver().openInputStream(singleUri)
            if (inputStream == null) {
                continue
            }

            // Takes the provider's display name, strips any path part and replaces spaces, so "My
            // file.pdf" becomes "My_file.pdf". A file with the same name is reused and truncated
            // when it is opened for writing.
            val fileName = File(getFileNameName(singleUri, activity)).name.replace(" ", "_")
            val createdFile =
                FilesUtility().createFileInDownloads(fileName)
            if (createdFile == null) {
                inputStream.close()
                continue
            }

            val out: OutputStream = FileOutputStream(createdFile)

            try {
                // Transfer bytes from in to out
                val size = 8192
                val buffer = ByteArray(size)
                var read: Int
                // read returns -1 at end of stream, which ends the loop.
                while ((inputStream.read(buffer, 0, size).also { read = it }) > 0) {
                    out.write(buffer, 0, read)
                }
                inputStream.close()
                out.close()
                if (createdFile != null) {
                    files.add(createdFile)
                }
            } catch (e: Exception) {
                runCatching { inputStream.close() }
                runCatching { out.close() }
                createdFile.delete()
                continue
            }
        }

        return files
    }

    /**
     * Reads the DISPLAY_NAME column of the first row, and the cursor is closed even if reading
     * throws.
     */
    fun getFileNameName(uri: Uri, context: Context): String {
        var cursor = context.contentResolver.query(uri, null, null, null, null)!!
        val name: String
        try {
            val nameIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            cursor.moveToFirst()
            name = cursor.getString(nameIndex)
        } finally {
            cursor.close()
        }

        return name
    }

    fun saveBitmapToFile(bitmap: Bitmap, path: String?): Boolean {
        var success = false
        try {
            // use closes the stream, and because PNG is lossless the quality value has no effect.
            // A bad path throws FileNotFoundException, which is an IOException, and yields false.
            FileOutputStream(path).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            }
            success = true
        } catch (e: IOException) {
            // writing failed, report false
        }
        return success
    }

    companion object {
        private const val TAG = "FilesUtility"

        private const val DOWNLOADS: String = "/downloads/"
        private const val RECORDINGS: String = "/recordings/"
    }
}
