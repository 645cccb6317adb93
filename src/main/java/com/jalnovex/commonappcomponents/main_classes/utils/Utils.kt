/*
 * Stateless helpers shared by the app's screens: locale codes, lenient parsing and JSON defaults,
 * reading files into bytes, sharing and opening files through a FileProvider, text formatting and
 * highlighting, device and eSIM checks, and launching the phone-validation screen or a recording's
 * options menu. Everything lives in one object whose only stored value is a log tag. File sharing
 * and opening both build content URIs under the authority package name plus ".provider", so a
 * provider must be declared under that authority before those methods run.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.telephony.euicc.EuiccManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log

import androidx.core.content.FileProvider

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.InputOwnNumberActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.PreviewFileActivity
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import java.util.regex.Pattern

import org.apache.commons.io.IOUtils
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject

object Utils {

    val language: String
        get() {
            // The lowercased language code is mapped to a locale code, e.g. "ru" gives "ru_ru",
            // "uk" gives "uk_ua", and anything else, such as "de", gives "en_us".
            val language = Locale.getDefault().language.toLowerCase()
            return if (language.contains("ru")) {
                "ru_ru"
            } else if (language.contains("uk")) {
                "uk_ua"
            } else {
                "en_us"
            }
        }

    val languageExtended: String
        get() {
            val language = Locale.getDefault().language.toLowerCase()
            // Returns the lowercased language code itself, e.g. "de"; the "en_us" fallback applies
            // only when the default locale has an empty language.
            return if (language.isNotEmpty()) {
                language.toLowerCase().replace("-", "_")
            } else {
                "en_us"
            }
        }

    @Suppress("unused")
    @JvmStatic
    fun stringToLong(value: String?): Long {
        // Stays -1 for null, empty or unparsable text, e.g. "12a".
        var result: Long = -1

        if (!TextUtils.isEmpty(value)) {
            try {
                // The isEmpty check above guarantees a non-null value here; text beyond the Long
                // range throws NumberFormatException and leaves -1.
                result = java.lang.Long.valueOf(value!!)
            } catch (ignored: Exception) {
            }

        }

        return result
    }

    fun sourceName(source: Source): String {
        val membersAmount = source.membersAmount

        // A non-empty name wins; with at most 2 members the last display name stands alone, while
        // with 5 members the and_others text is formatted with 3 and appended.
        return if (!TextUtils.isEmpty(source.name)) {
            source.name
        } else if (membersAmount <= 2) {
            source.lastDisplayName
        } else {
            source.lastDisplayName + " " + String.format(R.string.and_others.stringFromRes(), (source.membersAmount - 2))
        }

    }

    @Suppress("unused")
    @JvmStatic
    fun optString(json: JSONObject, key: String?, defaultValue: String): String {
        // isNull is true for a missing key and for a JSON null, so a null value yields
        // defaultValue rather than the text "null".
        return if (json.isNull(key)) defaultValue else json.optString(key, defaultValue)
    }

    fun fileToBytes(file: File?): ByteArray? {
        try {
            // use closes the stream even when the read throws; an IOException is logged and null
            // is returned.
            return FileInputStream(file).use { IOUtils.toByteArray(it) }
        } catch (ex: IOException) {
            Logger.e(TAG, Log.getStackTraceString(ex))
        }

        return null
    }

    @Suppress("unused")
    @JvmStatic
    val callingMethodName: String
        get() {
            val stackTraceElements = Thread.currentThread().stackTrace
            // Index 4 skips the frames of the stack-trace call and this getter, so the name comes
            // from a frame further up the caller chain.
            return stackTraceElements[4].methodName
        }

    @Suppress("unused")
    fun getFormattedStacktrace(stackTrace: Array<StackTraceElement> = Thread.currentThread().stackTrace): String {
        val stringBuilder = StringBuilder()

        for (stackTraceElement in stackTrace) {
            // The newline is added only between names, so the result has no leading or trailing
            // line break.
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("\n")
            }
            stringBuilder.append(stackTraceElement.methodName)
        }

        return stringBuilder.toString()
    }

    @Suppress("unused")
    @JvmStatic
    fun getAsciiSummForString(string: String): Int {
        var summ = 0

        for (element in string) {
            // Adds UTF-16 char codes, e.g. "ab" gives 97 + 98 = 195.
            summ += element.toInt()
        }

        return summ
    }

    fun getFileNameForDate(time: Long, format: String?): String {
        // time is epoch milliseconds printed in the default time zone; format becomes the
        // extension after the dot, so "wav" gives a name ending in ".wav".
        val main = DateTimeFormat.forPattern("YYYY-MM-dd_HH-mm-ss").print(time)
        return String.format("%s.%s", main, format)
    }

    @Suppress("unused")
    fun shareFile(file: File?, context: Context, mimeType: String?) {
        val uris = ArrayList<Uri>()
        val authority = context.packageName + ".provider"
        // getUriForFile throws if no FileProvider is configured for this authority or the file
        // lies outside its paths.
        uris.add(FileProvider.getUriForFile(context, authority, file!!))

        val shareIntent = Intent("android.intent.action.SEND_MULTIPLE")
        shareIntent.type = "*/*"
        shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris)
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)))
    }

    @Suppress("unused")
    fun openFle(file: File?, context: Context, mimeType: String?): Boolean {
        val openFileIntent = Intent("android.intent.action.VIEW")
        val authority = context.packageName + ".provider"
        openFileIntent.setDataAndType(FileProvider.getUriForFile(context, authority, file!!), mimeType)
        // Lets the app picked in the chooser read the content URI.
        openFileIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        val openFileChooser = Intent.createChooser(openFileIntent, "")
        var success = false

        // The result is true only when startActivity did not throw ActivityNotFoundException.
        try {
            context.startActivity(openFileChooser)
            success = true
        } catch (ignored: ActivityNotFoundException) {
        }

        return success
    }

    @Suppress("unused")
    @JvmStatic
    fun roundDouble(value: Double, places: Int): Double {
        require(places >= 0)
        // BigDecimal.valueOf uses the double's string form, so roundDouble(2.345, 2) gives 2.35
        // with HALF_UP; negative places fail require with IllegalArgumentException.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toDouble()
    }

    @Suppress("unused")
    fun openPhoneValidation(activity: Activity, messageText: String?, phoneToValidate: String?, extensionId: Long, extensionPass: String, requestCode: Int = 0) {
        val yesNoResultIntent = Intent(activity, InputOwnNumberActivity::class.java)
        yesNoResultIntent.putExtra("message-text", messageText)
        yesNoResultIntent.putExtra("number-to-validate", phoneToValidate)
        yesNoResultIntent.putExtra("ext_id", extensionId)
        yesNoResultIntent.putExtra("ext-pass", extensionPass)
        // The result comes back to the activity's onActivityResult under requestCode, which
        // defaults to 0.
        activity.startActivityForResult(yesNoResultIntent, requestCode)
    }

    @Suppress("unused")
    fun makeColoredString(strSource: String, searchString: String): SpannableString {
        // Only the source is lowercased, so searchString must already be lowercase to match; only
        // the first occurrence is used, e.g. "Hello" with "ell" spans 1 to 4.
        val startIndex = strSource.toLowerCase().indexOf(searchString)
        val endIndex = startIndex + searchString.length
        val spannable: Spannable = SpannableString(strSource)
        val spannableString = SpannableString(spannable)
        // Nothing to highlight when the search string does not occur
        if (startIndex >= 0) {
            // 33 equals Spannable.SPAN_EXCLUSIVE_EXCLUSIVE.
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFC3F3")), startIndex, endIndex, 33)
        }
        return spannableString
    }

    @Suppress("unused")
    fun createMenuForClickOnRecording(recordingPath: String?, activity: Activity) {
        // The menu shows three items in order: listen opens the preview screen, share sends the
        // file, and delete removes it.
        val optionsItems = arrayOf(OptionsMenuController.OptionsItem(R.string.listen.stringFromRes()) {
            val previewIntent = Intent(activity, PreviewFileActivity::class.java)
            previewIntent.putExtra("file-key", recordingPath)
            activity.startActivity(previewIntent)
        }, OptionsMenuController.OptionsItem(R.string.share.stringFromRes()) { shareFile(File(recordingPath), activity, "audio/wav") }, OptionsMenuController.OptionsItem(R.string.delete.stringFromRes(), true) {
            // The recording reference is removed from the call entry before the file is deleted;
            // the result of File.delete is not checked.
            RecentCallsEntryRealm.getInstance().deleteRecordingFromCall(recordingPath)
            val fileWav = File(recordingPath)
            fileWav.delete()
        }
        )
        OptionsMenuController(activity, optionsItems).show()
    }

    fun formatSeconds(seconds: Int): String {
        // For example, 125 seconds gives 2 minutes and 5 seconds, printed as "02:05"; minutes are
        // not wrapped into hours, so 3700 gives "61:40".
        val minutes = seconds / 60
        var minutesStr = "" + minutes
        var secondsStr = "" + seconds % 60
        if (minutes < 10) minutesStr = "0$minutes"
        if (seconds % 60 < 10) secondsStr = "0$secondsStr"
        return String.format("%s:%s", minutesStr, secondsStr)
    }

    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            // The comparison ignores case, so a model that already starts with the manufacturer is
            // not prefixed a second time.
            return if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
                capitalize(model)
            } else {
                capitalize(manufacturer) + " " + model
            }
        }

    private fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        } else {
            val first = s[0]
            // Only the first character changes; the rest of the text is kept as is.
            return if (Character.isUpperCase(first)) {
                s
            } else {
                Character.toUpperCase(first) + s.substring(1)
            }
        }
    }

    fun verifyNamePattern(text: String, maxLength: Int = 20): Boolean {
        // Accepts only letters, spaces and ')' from 1 to maxLength characters over the whole text,
        // e.g. "Anna Lee" passes while "Anna1" and "" fail.
        val regexp = "[\\p{L} )]{1,$maxLength}$"
        val pattern = Pattern.compile(regexp, Pattern.CASE_INSENSITIVE)
        return pattern.matcher(text).matches()
    }

    fun esimSupported(context: Context): Boolean {
        // Debug builds always report support; otherwise EuiccManager is queried only on API 28 and
        // above, and lower versions return false.
        if (Constants.isDebug) {
            return true
        } else if (Build.VERSION.SDK_INT >= 28) {
            val mgr = context.getSystemService(Context.EUICC_SERVICE) as EuiccManager
            return mgr.isEnabled
        }
        return false
    }

    /**
     * Tag for the error log written by fileToBytes.
     */
    private val TAG = Utils::class.java.simpleName
}
