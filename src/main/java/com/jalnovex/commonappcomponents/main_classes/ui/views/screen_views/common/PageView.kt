/*
 * Builds one page for the paged screens: a full-size list without dividers, overlaid by a centered
 * block holding a message text and a share button made of an icon and an all-caps label. The views
 * are created by property initializers in declaration order, and init then nests them, since init
 * runs after every initializer above. FrameLayout draws children in the order they are added, so
 * the block is added last and appears over the list.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class PageView(context: Context):FrameLayout(context) {
    val listView: ListView = createListView(context)
    val shareControlHolder : LinearLayout = createShareControlHolder(context)
    val tvMessage: AppCompatTextView = createTvMessage(context)
    val shareButton: LinearLayout = createShareButton(context)
    val shareImageView: ImageView = createShareImageView(context)
    val shareTextView : TextView = createShareTextView(context)

    init {
        addView(listView)
        shareControlHolder.addView(tvMessage)
        shareButton.addView(shareImageView)
        shareButton.addView(shareTextView)
        shareControlHolder.addView(shareButton)
        // Added after the list, so it draws on top of it.
        addView(shareControlHolder)
    }

    private fun createListView(context: Context): ListView {
        val listView = ListView(context)
        listView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Clearing the divider and setting its height to 0 removes every separator between rows.
        listView.divider = null
        listView.dividerHeight = 0
        return listView
    }

    private fun createShareControlHolder(context: Context): LinearLayout {
        val holder = LinearLayout(context)
        // Wrapped size with CENTER gravity centers the block both ways in the frame.
        holder.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT).apply {
            marginEnd = 30.dpToPx()
            // This copies the end margin, so both sides get the same 30dp inset.
            marginStart = marginEnd
            gravity = Gravity.CENTER
        }
        // Centers the message and the button horizontally inside the vertical block.
        holder.gravity = Gravity.CENTER_HORIZONTAL
        holder.orientation = LinearLayout.VERTICAL
        return holder
    }

    private fun createTvMessage(context: Context): AppCompatTextView{
        val tvMessage = AppCompatTextView(context)
        tvMessage.setTextColor(ContextCompat.getColor(context, Colors.black1))
        // Centers each wrapped line of the message, not just the view.
        tvMessage.gravity = Gravity.CENTER_HORIZONTAL
        tvMessage.setTextSizeSp(16f)
        tvMessage.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        return tvMessage
    }

    private fun createShareButton(context: Context): LinearLayout{
        val shareButton = LinearLayout(context)
        shareButton.orientation = LinearLayout.HORIZONTAL
        shareButton.gravity = Gravity.CENTER_VERTICAL
        shareButton.setClickable()
        // Leaves a 20dp gap between the message and the button.
        shareButton.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT).apply { topMargin = 20.dpToPx() }
        return shareButton
    }
    private fun createShareImageView(context: Context): AppCompatImageView{
        val shareImageView = AppCompatImageView(context)
        shareImageView.setImageResource(Images.ic_share)
        // The icon is a fixed 15dp square regardless of the image's own size.
        shareImageView.layoutParams = LinearLayout.LayoutParams(15.dpToPx(),15.dpToPx())
        return shareImageView
    }
    private fun createShareTextView(context: Context): AppCompatTextView{
        val shareTextView = AppCompatTextView(context)
        shareTextView.isAllCaps = true
        shareTextView.text = context.resources.getString(R.string.share)
        shareTextView.setTextColor(ContextCompat.getColor(context, Colors.black1))
        shareTextView.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT).apply {
            // Gives an 8dp gap after the icon. leftMargin is absolute, so in right-to-left layouts
            // the gap does not move to the other side.
            leftMargin = 8.dpToPx()
        }
        return shareTextView
    }
}
