/*
 * Shows one attachment as a horizontal row: a 55dp square file-type icon followed by the file
 * name, both centered vertically. The two children are public so the caller can fill them in. No
 * layout params are set on the row itself, so whatever parent it is added to decides its size.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.FileExtensionIconView

class TicketReplyAttachmentView(context: Context) : LinearLayout(context) {
    val fileIconView: FileExtensionIconView = createFileIconView(context)
    val fileNameTextView: TextView = createFileNameTextView(context)

    init {
        orientation = HORIZONTAL

        gravity = Gravity.CENTER_VERTICAL

        addViews(fileIconView, fileNameTextView)

        setClickable(false, false)
    }

    //############ Create Views ############
    private fun createFileIconView(context: Context): FileExtensionIconView {
        return FileExtensionIconView(context).apply {
            this.layoutParams = LayoutParams(55.dpToPx(), 55.dpToPx())
        }
    }

    private fun createFileNameTextView(context: Context): TextView {
        return AppCompatTextView(context).apply {
            setTextColor(Colors.black1.colorFromRes(context))

            setTextSizeSp(15f)

            this.layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                // This 8dp start margin is the only gap between the icon and the name, because the
                // icon has no margins of its own.
                marginStart = 8.dpToPx()
            }
        }
    }
}
