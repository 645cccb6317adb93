package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.text.TextUtils
import android.widget.TextView
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.RandomColorTool

class FileExtensionIconManager(
    private val fileFormatsResolver: FileFormatsResolver,
    private val randomColorTool: RandomColorTool
) {

    /**
     * Prefers originalName over url when it is non-empty, for both lookups.
     */
    fun manage(
        textView: TextView,
        url: String,
        originalName: String
    ) {

        //look up a known file extension first, it carries its own color

        val host = if (TextUtils.isEmpty(originalName)) url else originalName
        // A known format supplies both its label and its background color.
        val fileExt = fileFormatsResolver.getFileExtObjectFor(host)
        if (fileExt != null) {

            textView.text = fileExt.extension
            textView.setBackgroundColor(fileExt.color)

        } else {

            //fall back to the raw extension with a generated color
            var ext = fileFormatsResolver.getRawExtensionFor(if (!TextUtils.isEmpty(originalName)) originalName else url)

            // With no recognisable extension, the view's text and background are left unchanged.
            if (ext != null) {
                //if the ext is longer than 4 characters, then cut it
                if (ext.length > 4) {
                    ext = ext.substring(0, 4)
                }

                textView.text = ext
                // The color is derived from the possibly shortened text.
                textView.setBackgroundColor(randomColorTool.chooseColorFor(ext))
            }
        }

    }
}
