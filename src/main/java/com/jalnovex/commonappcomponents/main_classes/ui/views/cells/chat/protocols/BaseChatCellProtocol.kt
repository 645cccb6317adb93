/*
 * Extends the date-cell contract with the container, time view, optional reply view, settable
 * bottom padding and tag that a chat cell exposes.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols

import android.view.View
import android.widget.TextView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ReplyForwardView

interface BaseChatCellProtocol: BaseDateCellProtocol{
    val mainContainer: View
    val timeTextView: TextView
    val replyView: ReplyForwardView?

    var bottomPadding: Int
    var tagObj: Any?
}
