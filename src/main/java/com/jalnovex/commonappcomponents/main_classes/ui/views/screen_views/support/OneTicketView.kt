/*
 * Builds a single-ticket screen in code, stacked vertically: a toolbar, a bold subject line, a
 * status line, and a ListView that fills the rest of the height. Private factory methods create
 * each view while the properties initialize, and the init block then adds them in that
 * top-to-bottom order. The toolbar's back arrow and reply label forward taps to backClickListener
 * and replyClickListener. Both are read only when tapped, so they can be set or changed after
 * configureToolbar runs. While they are null, a tap does nothing.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.support

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class OneTicketView(context: Context) : LinearLayout(context), ToolbarViewProtocol {
    var backClickListener: (() -> Unit)? = null
    var replyClickListener: (() -> Unit)? = null
    val toolbarView: ToolbarView = createToolbar(false, true)

    val subjectTextView: TextView = createSubjectTextView(context)
    val statusTextView: TextView = createStatusTextView(context)

    val listView: ListView = createListView(context)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block sees
     * all four views already built. Moving it above the properties would hand addViews
     * uninitialized views. The argument order is the on-screen order.
     */
    init {
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        orientation = VERTICAL
        addViews(toolbarView, subjectTextView, statusTextView, listView)
    }

    private fun createSubjectTextView(context: Context): AppCompatTextView {
        return AppCompatTextView(context).apply {
            setTextColor(Colors.black1.colorFromRes(context))
            setTextSizeSp(17f)
            setTypeface(null, Typeface.BOLD)
            // Full width minus 13 dp on each side, with 15 dp above, so the subject stands apart
            // from the toolbar.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = 13.dpToPx()
                marginEnd = 13.dpToPx()
                topMargin = 15.dpToPx()
            }
        }
    }

    /**
     * Same colour, size and margins as the subject view but without the bold typeface, so the two
     * lines align and differ only in weight.
     */
    private fun createStatusTextView(context: Context): AppCompatTextView {
        return AppCompatTextView(context).apply {
            setTextColor(Colors.black1.colorFromRes(context))
            setTextSizeSp(17f)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                marginStart = 13.dpToPx()
                marginEnd = 13.dpToPx()
                topMargin = 15.dpToPx()
            }
        }
    }

    private fun createListView(context: Context): ListView {
        return ListView(context).apply {
            // Removes the separators between rows, so adjacent row views draw with no line between
            // them.
            divider = null
            dividerHeight = 0
            // Zero height with weight 1 gives the list all vertical space left after the toolbar
            // and the two text views, so long content scrolls inside the list instead of growing
            // the layout.
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0).apply {
                weight = 1f
            }
        }
    }

    /**
     * Adds two items: a back arrow flagged isOnStart, and a reply label from R.string.reply. Each
     * listener looks up its property at tap time rather than capturing the value it had when the
     * toolbar was configured.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.arrow_violet_left),
                clickListener = OnClickListener { backClickListener?.invoke() },
                isOnStart = true
            ),
            ToolbarView.ToolbarItem(
                text = ToolbarView.TextParams(
                    R.string.reply.stringFromRes(),
                    16f,
                    Colors.main_with_dark_mode,
                    true
                ),
                clickListener = OnClickListener { replyClickListener?.invoke() }
            )
        )
    }
}
