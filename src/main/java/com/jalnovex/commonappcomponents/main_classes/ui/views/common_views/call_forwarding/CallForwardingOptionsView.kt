/*
 * Stacks four call-forwarding rows vertically. Each row is labelled from a string resource, and
 * all rows share one editable flag. The rows are public properties, so callers can set each number
 * or attach click handling.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.call_forwarding

import android.content.Context
import android.widget.LinearLayout
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.addViews
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes

class CallForwardingOptionsView(context: Context, editable: Boolean) : LinearLayout(context) {

    /**
     * Property order differs from screen order, because only the init block decides placement.
     */
    val unconditionalView: CallForwardingOptionView = createUnconditionalView(context, editable)
    val busyView: CallForwardingOptionView = createBusyView(context, editable)
    val noAnswerView: CallForwardingOptionView = createNoAnswerView(context, editable)
    val offlineView: CallForwardingOptionView = createOfflineView(context, editable)

    init {
        orientation = VERTICAL
        // Shown top to bottom as unconditional, offline, busy, no answer.
        addViews(
            unconditionalView,
            offlineView,
            busyView,
            noAnswerView
        )
    }

    /**
     * The four factories differ only in the label resource, and editable is passed through so all
     * rows gain or lack the icon and button together.
     */
    private fun createUnconditionalView(ctx: Context, isEditable: Boolean) = CallForwardingOptionView(ctx, isEditable).apply {
        optionNameTextView.text = R.string.unconditional.stringFromRes()
    }

    private fun createBusyView(ctx: Context, isEditable: Boolean) = CallForwardingOptionView(ctx, isEditable).apply {
        optionNameTextView.text = R.string.busy.stringFromRes()
    }

    private fun createNoAnswerView(ctx: Context, isEditable: Boolean) = CallForwardingOptionView(ctx, isEditable).apply {
        optionNameTextView.text = R.string.no_answer.stringFromRes()
    }

    private fun createOfflineView(ctx: Context, isEditable: Boolean) = CallForwardingOptionView(ctx, isEditable).apply {
        optionNameTextView.text = R.string.offline.stringFromRes()
    }
}
