/*
 * Builds chat message cells and lays each one out for its place in the conversation. createCell
 * pairs a subclass-made cell with its own set of rounded backgrounds. configureCell then works in
 * a fixed order: bottom padding, subclass margins, date header or top gap, and time. After that it
 * runs the optional incoming/outgoing configurator and the reply/forward preview, and finally
 * calls configureContent. configureContent receives the name visibility and reply visibility
 * computed by those earlier steps. Subclasses supply the real cell, the container margins and the
 * content.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.managers.ReplyForwardViewManager
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.tools.RoundedBackground
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils

import kotlin.math.max

abstract class BaseChatCellConfigurator(
    protected var activity: Activity,
    private val incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    private val replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    private val onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?,
) {

    private val replyViewManager = ReplyForwardViewManager()

    /**
     * These values are in dp and are converted with dpToPx where they are applied.
     */
    private val normalInset = 10
    private val maxInset = 35
    private val dateHeight = 40

    /**
     * Subclasses edit the container's margin params in place. configureCell then reassigns the
     * params so the change takes effect.
     */
    protected abstract fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?)
    abstract fun createRealCell(): BaseChatCellProtocol

    protected abstract fun configureContent(
        cell: BaseChatCellProtocol,
        message: Message?,
        replyVisible: Boolean,
        nameVisible: Boolean,
    )

    /**
     * Holds four backgrounds for each cell. The first message of a group uses a mode that marks
     * one top corner, TOP_LEFT for incoming and TOP_RIGHT for outgoing. Follow-up messages use
     * ALL.
     */
    class BackgroundsHolder {
        var firstMessageBackgroundIncoming: RoundedBackground? = null
        var firstMessageBackgroundOutgoing: RoundedBackground? = null
        var nextFromSameMessageBackgroundIncoming: RoundedBackground? = null
        var nextFromSameMessageBackgroundOutgoing: RoundedBackground? = null
    }

    /**
     * Both colors are resolved once, from the activity passed at construction.
     */
    private val colorIncoming = Colors.grayDarkerGray.colorFromRes(activity)
    private val colorOutgoing = Colors.violet1.colorFromRes(activity)

    protected open fun initializeBackgrounds(viewHolder: BackgroundsHolder) {
        // Create background drawables
        viewHolder.firstMessageBackgroundIncoming = RoundedBackground(
            colorIncoming,
            CORNER_RADIUS_MESSAGE_CONTAINER,
            RoundedBackground.RoundedBackgroundMode.TOP_LEFT,
        )
        viewHolder.nextFromSameMessageBackgroundIncoming = RoundedBackground(
            colorIncoming,
            CORNER_RADIUS_MESSAGE_CONTAINER,
            RoundedBackground.RoundedBackgroundMode.ALL,
        )

        viewHolder.firstMessageBackgroundOutgoing = RoundedBackground(
            colorOutgoing,
            CORNER_RADIUS_MESSAGE_CONTAINER,
            RoundedBackground.RoundedBackgroundMode.TOP_RIGHT,
        )
        viewHolder.nextFromSameMessageBackgroundOutgoing = RoundedBackground(
            colorOutgoing,
            CORNER_RADIUS_MESSAGE_CONTAINER,
            RoundedBackground.RoundedBackgroundMode.ALL,
        )
    }

    /**
     * Each cell gets a fresh holder, so no drawable instance is shared between cells.
     */
    open fun createCell(viewGroup: ViewGroup?): BaseChatCellProtocol {
        val cellView = createRealCell()

        val viewHolder = BackgroundsHolder()
        initializeBackgrounds(viewHolder)
        cellView.backgroundsHolder = viewHolder

        return cellView
    }

    fun configureCell(
        view: BaseChatCellProtocol,
        message: Message,
        isNextFromSame: Boolean,
        isPreviousFromSame: Boolean,
        isNextDateVisible: Boolean,
        isCurrentDateVisible: Boolean,
        isBottomCell: Boolean,
    ) {
        // No gap is added when the next row continues the same sender or opens with its own date
        // header. Otherwise the gap is 35dp for the bottom cell and 10dp for any other cell.
        if (isNextDateVisible || isNextFromSame) {
            view.bottomPadding = 0
        } else {
            view.bottomPadding = (if (isBottomCell) maxInset else normalInset).dpToPx()
        }

        val containerParams = view.mainContainer.layoutParams as ViewGroup.MarginLayoutParams

        setRandomInset(containerParams, message)
        view.mainContainer.layoutParams = containerParams

        val dateTextViewLayoutParams = view.dateTextView.layoutParams as LinearLayout.LayoutParams
        if (isCurrentDateVisible) {
            dateTextViewLayoutParams.height = dateHeight.dpToPx()
            view.dateTextView.text = DateTimeUtils.getTimeStringForMessageHeader(message.insertTime)
        } else {
            // Without a header, the top gap is smallestTopInset (1dp by default) when the previous
            // message is from the same sender, and 10dp otherwise. This keeps grouped messages
            // visually tight.
            dateTextViewLayoutParams.height =
                (if (isPreviousFromSame) smallestTopInset else normalInset).dpToPx()
            view.dateTextView.text = ""
        }
        view.dateTextView.layoutParams = dateTextViewLayoutParams
        view.timeTextView.text = DateTimeUtils.getTimeStringForMessage(message.insertTime)

        // Here we configure incoming/outgoing messages configurations
        val incomingOutgoingResult = incomingOutoingConfigurator?.configureCell(
            message,
            view,
            isNextFromSame,
            isPreviousFromSame,
        )

        // Here we configure reply/forward messages configurations
        val replyVisible = configureForwardOrReply(view, message)

        // Without an incoming/outgoing configurator, the sender name is treated as hidden.
        configureContent(
            view, message,
            replyVisible,
            incomingOutgoingResult?.nameVisible ?: false,
        )
    }

    /**
     * Returns true if the reply/forward view is visible.
     * */
    private fun configureForwardOrReply(view: BaseChatCellProtocol, message: Message): Boolean {
        val replyToId = message.replyToId
        val forwardedId = message.forwardFromMessageID

        // The larger of the two ids is used. Mode is REPLY only when replyToId is strictly
        // greater, so ties go to FORWARD. For example, replyToId 57 and forwardedId 0 give REPLY
        // with id 57, while 0 and 0 give FORWARD with id 0.
        val replyOrForwardId = max(replyToId, forwardedId)
        val mode =
            if (replyToId > forwardedId) ReplyForwardViewManager.ReplyForwardViewMode.REPLY
            else ReplyForwardViewManager.ReplyForwardViewMode.FORWARD

        // The listeners are set again on every bind, so a recycled cell never keeps handlers from
        // an earlier message. A tap is reported only in REPLY mode. A long tap is reported in both
        // modes and returns true to consume the event.
        view.replyView?.setClickable(false, false)
        view.replyView?.setOnClickListener {
            if (mode == ReplyForwardViewManager.ReplyForwardViewMode.REPLY) {
                replyMessageEventsListener?.onForwardReplyViewClick(replyToId)
            }
        }
        view.replyView?.setOnLongClickListener {
            replyMessageEventsListener?.onForwardReplyViewLongTap(replyOrForwardId, message.id)
            true
        }

        // The manager gets two callbacks, and its Boolean result is returned as the reply
        // visibility. The first requests a missing source message, using sourceID for a reply and
        // forwardFromSourceID for a forward. The second requests user info.
        return replyViewManager.manage(view.replyView,
            replyOrForwardId,
            message.forwardFromUserID,
            mode,
            {
                val sourceId =
                    if (mode == ReplyForwardViewManager.ReplyForwardViewMode.REPLY) message.sourceID
                    else message.forwardFromSourceID
                replyMessageEventsListener?.onReplyOrForwardMessageRequired(replyOrForwardId,
                    sourceId,
                    mode == ReplyForwardViewManager.ReplyForwardViewMode.REPLY)
            },
            { userId: Long -> onUserInfoRequiredListener?.onUserInfoRequired(userId) })
    }

    /**
     * Subclasses can override this to change the gap between consecutive messages from the same
     * sender.
     */
    protected open val smallestTopInset: Int
        get() = 1.dpToPx()

    companion object {
        // The radius is in pixels: 12 multiplied by the screen density.
        val CORNER_RADIUS_MESSAGE_CONTAINER = 12 * AndroidUtils.density
    }
}
