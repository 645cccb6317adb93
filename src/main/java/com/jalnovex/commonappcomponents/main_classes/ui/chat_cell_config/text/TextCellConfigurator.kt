package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.util.Patterns
import android.view.View

import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BaseChatCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingOutoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.TextCellProtocol
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

import java.util.regex.Pattern

/**
 * Text message cells: the message's text (the placeholder when it is empty), the search match
 * coloured, and web addresses, e-mail addresses and phone numbers made tappable; a tap hands the
 * link's text and kind to the text-click listener.
 */
abstract class TextCellConfigurator(
    activity: Activity?,
    private val textClicksListener: MessagesListAdapter.TextClickListener?,
    incomingOutoingConfigurator: IncomingOutoingConfigurator?,
    replyMessageEventsListener: MessagesListAdapter.OnForwardReplyMessageEventsListener?,
    onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?
) : BaseChatCellConfigurator(activity!!, incomingOutoingConfigurator, replyMessageEventsListener, onUserInfoRequiredListener) {

    enum class LinkType {
        PHONE_NUMBER, WEB_URL, EMAIL
    }

    var searchMatch: String? = null

    abstract fun getTextPlaceholder(): Int

    override fun configureContent(cell: BaseChatCellProtocol, message: Message?, replyVisible: Boolean, nameVisible: Boolean) {
        if (cell !is TextCellProtocol) return
        // The time row lies over the bubble's bottom end: the text leaves it that height.
        cell.timeTextView.measure(0, 0)
        cell.messageTextView.setPadding(0, 0, 0, cell.timeTextView.measuredHeight)
        val content = message?.content ?: ""
        if (content.isEmpty()) {
            cell.messageTextView.text = getTextPlaceholder().stringFromRes()
            return
        }
        val match = searchMatch
        val text = if (!match.isNullOrEmpty() && content.lowercase().contains(match.lowercase()))
            Utils.makeColoredString(content, match) else SpannableString(content)
        if (textClicksListener != null) {
            // E-mails first, so an address's domain is not taken for a web address.
            addLinks(text, Patterns.EMAIL_ADDRESS, LinkType.EMAIL)
            addLinks(text, Patterns.WEB_URL, LinkType.WEB_URL)
            addLinks(text, Patterns.PHONE, LinkType.PHONE_NUMBER)
        }
        cell.messageTextView.text = text
    }

    private fun addLinks(text: SpannableString, pattern: Pattern, type: LinkType) {
        val matcher = pattern.matcher(text)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (text.getSpans(start, end, ClickableSpan::class.java).isNotEmpty()) continue
            if (type == LinkType.PHONE_NUMBER &&
                !Linkify.sPhoneNumberMatchFilter.acceptMatch(text, start, end)) continue
            val linkText = text.substring(start, end)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    textClicksListener?.onClickOnText(linkText, type)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
