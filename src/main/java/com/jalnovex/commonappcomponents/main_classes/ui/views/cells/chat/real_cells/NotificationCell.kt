/*
 * Builds a centered service cell for the chat: a vertical wrap-content container holds a linkable
 * message text above a smaller gray time text. It meets the chat-cell contract without a reply
 * view. It maps bottomPadding and tagObj directly onto the view's own padding and tag.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.BaseDateCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ReplyForwardView

//служебная ячейка чата: текст уведомления и время по центру, без ответа/пересылки
class NotificationCell(context: Context) : BaseDateCell(context), BaseChatCellProtocol {
    override val mainContainer: LinearLayout
    val messageTextView: TextView
    override val timeTextView: TextView
    /**
     * Always null, so this cell has no reply or forward view.
     */
    override val replyView: ReplyForwardView? = null

    override var bottomPadding: Int
        get() = paddingBottom
        set(value) {
            // This sets the other three sides to zero. For example, bottomPadding = 12 gives
            // padding (0, 0, 0, 12), and reading the property back returns 12.
            setPadding(0, 0, 0, value)
        }

    override var tagObj: Any?
        get() = tag
        set(value) {
            tag = value
        }

    init {
        // This local shadows the property so it can be configured before the single assignment
        // below, which a val set in init requires.
        val mainContainer = LinearLayout(context)
        mainContainer.orientation = LinearLayout.VERTICAL
        mainContainer.gravity = Gravity.CENTER

        val mainParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mainParams.gravity = Gravity.CENTER_HORIZONTAL
        mainParams.leftMargin = 8.dpToPx()
        // Copying the left margin keeps both horizontal margins equal.
        mainParams.rightMargin = mainParams.leftMargin

        mainContainer.layoutParams = mainParams
        mainContainer.setPadding(8.dpToPx(), 8.dpToPx(), 8.dpToPx(), 8.dpToPx())
        this.mainContainer = mainContainer

        val textView = TextView(context)
        textView.setLinksClickable(true)
        // LinkMovementMethod lets clickable spans in the text respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setTextColor(
            ContextCompat.getColor(
                context,
                Colors.black1
            )
        )
        // Keeps a very short notification from making the text narrower than this width.
        textView.minWidth = 50.dpToPx()
        textView.gravity = Gravity.CENTER
        textView.setTextSizeSp(16F)
        textView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        messageTextView = textView

        val timeTextView = AppCompatTextView(context)
        timeTextView.setTextColor(ContextCompat.getColor(context, Colors.gray1))
        timeTextView.setTextSizeSp(14F)
        timeTextView.gravity = Gravity.CENTER
        timeTextView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        this.timeTextView = timeTextView

        // The message text is passed first, so in the vertical container it sits above the time.
        mainContainer.addViews(messageTextView, timeTextView)

        // The property and the local refer to the same container, so this adds the configured
        // layout.
        addView(this.mainContainer)
    }

}
