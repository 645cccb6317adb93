/*
 * Shows a ticket's replies as cells with the author, text, date and a stack of attachment views,
 * and passes a tapped attachment to the optional callback. Replies are addressed by position, and
 * the position also serves as the item id. One FileExtensionIconManager, built from a
 * FileFormatsResolver and a RandomColorTool with a fixed color list, is shared by every row to
 * label each attachment's icon.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.model.TicketReply
import com.jalnovex.commonappcomponents.main_classes.model.TicketReplyAttachment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.FileExtensionIconManager
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.TicketReplyAttachmentView
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.TicketReplyCell
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.RandomColorTool
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class TicketRepliesAdapter(var items: Array<TicketReply>,
                           private val attachmentClickCallback: ((TicketReplyAttachment) -> Unit)?
                    ) : BaseCountListenerAdapter() {



    val TAG = "TicketRepliesAdapter"
    private val fileIconManager = FileExtensionIconManager(FileFormatsResolver(), RandomColorTool(intArrayOf(
            Color.parseColor("#84BD5A"),
            Color.parseColor("#F15642"),
            Color.parseColor("#F7B84E"),
            Color.parseColor("#50BEE8"),
            Color.parseColor("#576D7E"),
            Color.parseColor("#A066AA"),
            Color.parseColor("#50BEE8")
            )))


    override fun getItemId(position: Int): Long  = position.toLong()

    override fun getCount(): Int = items.size


    override fun getItem(position: Int): Any = items[position]


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var view = convertView as? TicketReplyCell
        if (view == null) {
            view =
                TicketReplyCell(
                    parent.context
                )
        }
        val reply = items[position]
        view.authorTextView.text = String.format("%s %s", reply.firstName, reply.lastName)
        view.detailsTextView.text = reply.details

        // dateAdded is parsed with the same fixed input pattern used for ticket dates and printed
        // again in the shorter display pattern.
        val date = DateTimeUtils.parseDateWithNoLocale(reply.dateAdded, "yyyy-MM-dd HH:mm:ss")
        val formatter = DateTimeFormat.forPattern("dd.MM.YY HH:mm")
        val dateString = formatter.print(DateTime(date))

        view.dateTextView.text = dateString

        // Replies of type "log" are centered, and every other type, including null, is
        // start-aligned. Gravity is set on every bind so that a recycled cell does not keep the
        // previous row's alignment.
        when (reply.type) {
            "log"  ->
                view.detailsTextView.gravity = Gravity.CENTER_HORIZONTAL
            else ->
                view.detailsTextView.gravity = Gravity.START
        }

        // A recycled cell still holds the previous reply's attachment views, so they are cleared
        // before this reply's are added; without this step, attachments would pile up across rows.
        view.attachmentsHolder.removeAllViews()

        // A new attachment view is built for each attachment on every bind. Its click captures
        // that attachment and does nothing when no callback was given.
        reply.attachments.forEach { attachment ->
            val replyAttachmentView = TicketReplyAttachmentView(parent.context)
            replyAttachmentView.fileNameTextView.text = attachment.name
            fileIconManager.manage(replyAttachmentView.fileIconView.fileExtensionTextView,attachment.name,attachment.name)
            replyAttachmentView.setOnClickListener{
                attachmentClickCallback?.invoke(attachment)
            }
            view.attachmentsHolder.addView(replyAttachmentView)
        }
        return view
    }

}
