/*
 * Builds a chat list row whose only child here is a centered gray date label, 50 dp tall and as
 * wide as the row. The incoming and outgoing cells extend this class and add their own views after
 * the label in the same vertical layout.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat

import android.content.Context
import android.view.Gravity
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseDateCellProtocol

open class BaseDateCell(context: Context) : LinearLayout(context), BaseDateCellProtocol {
    override var backgroundsHolder: Any? = null
    override var type: Int = 0
    override val dateTextView: TextView = AppCompatTextView(context).apply {
        setTextSizeSp(15f)
        setTextColor(ContextCompat.getColor(context, Colors.gray1))
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 50.dpToPx())
    }

    init {
        // Turns the cell and all of its children 180 degrees, so they draw upside down and in
        // reverse vertical order unless a parent applies the same rotation.
        rotation = 180f
        orientation = VERTICAL
        addView(dateTextView)
        // AbsListView.LayoutParams are the parameter type that list views such as ListView expect
        // on their rows.
        layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
    }
}
