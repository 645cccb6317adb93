package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.one_chat

import android.content.Context
import android.widget.LinearLayout
import android.widget.ListView

import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ReplyForwardView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.SourceTopExtraView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

/**
 * Vertical column: the toolbar (back, title, add members, three dots, with search), the source's
 * extra line, the messages list (turned 180 degrees like its cells, so position 0, the newest, is at the
 * bottom), the reply/forward panel (no height until a reply or forward is set) and the bottom
 * controls with the input row.
 */
class OneChatInnerHolder(context: Context) : LinearLayout(context), ToolbarViewProtocol {
    companion object {
        const val TITLE_KEY = "title"
        const val ADD_MEMBERS_KEY = "add_members"
    }

    private var backClickListener: (() -> Unit)? = null
    private var threeDotsClickListener: (() -> Unit)? = null

    val toolbarView: ToolbarView
    val topExtraView = SourceTopExtraView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }
    val listView: ListView = NoDividersListView(context).apply {
        rotation = 180f
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0).apply { weight = 1f }
    }
    val replyForwardView = ReplyForwardView(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
        closeButton.setImageResource(Images.ic_xbutton)
        closeButton.layoutParams.apply { width = 24.dpToPx(); height = 24.dpToPx() }
    }
    val chatInputControlsHolder = ChatInputControlsHolder(context).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            leftMargin = 4.dpToPx()
            rightMargin = 4.dpToPx()
        }
    }
    val bottomControlsHolder = LinearLayout(context).apply {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(chatInputControlsHolder)
    }

    init {
        orientation = VERTICAL
        toolbarView = createToolbar(true)
        addView(toolbarView)
        addView(topExtraView)
        addView(listView)
        addView(replyForwardView)
        addView(bottomControlsHolder)
    }

    fun setBackClickListener(listener: () -> Unit) {
        backClickListener = listener
    }

    var addMembersClickListener: (() -> Unit)? = null

    fun setThreeDotsClickListener(listener: () -> Unit) {
        threeDotsClickListener = listener
    }

    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.arrow_violet_left),
                clickListener = { backClickListener?.invoke() },
                isOnStart = true
            ),
            ToolbarView.ToolbarItem(text = ToolbarView.TextParams(""), stretch = true, key = TITLE_KEY),
            // With a listener the toolbar keeps the button, so OneChatActivity can hide it for SMS chats.
            ToolbarView.ToolbarItem(ToolbarView.ImageParams(Images.person_add), clickListener = { addMembersClickListener?.invoke() }, key = ADD_MEMBERS_KEY),
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.three_dots),
                clickListener = { threeDotsClickListener?.invoke() }
            )
        )
    }
}
