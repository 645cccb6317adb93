package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.callee

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ProfilePictureWithPlaceholder
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

/**
 * Contact card, top to bottom: toolbar (back, add to contacts), avatar and name, the call, video,
 * message and SMS buttons, the callee's numbers and the call history with them.
 */
class CalleeView(context: Context) : LinearLayout(context), ToolbarViewProtocol {

    /**
     * Read at tap time; while null, the matching toolbar tap does nothing.
     */
    var backClickListener: (() -> Unit)? = null
    var addContactClickListener: (() -> Unit)? = null

    val toolbarView = createToolbar(false, true)
    val addContactBtn: View get() = toolbarView.viewsMap[ADD_CONTACT_KEY]!!
    val topAreaContent = TopAreaContent(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }
    val calleeButtons = CalleeButtons(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = 15.dpToPx() }
    }
    val numbersListView: ListView = NoDividersListView(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = 10.dpToPx() }
    }
    val listView: ListView = NoDividersListView(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, 0).apply { weight = 1f }
    }

    init {
        orientation = VERTICAL
        isClickable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        addView(toolbarView)
        addView(topAreaContent)
        addView(calleeButtons)
        addView(numbersListView)
        addView(listView)
    }

    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.arrow_violet_left),
                clickListener = { backClickListener?.invoke() },
                isOnStart = true,
            ),
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.person_add),
                clickListener = { addContactClickListener?.invoke() },
                key = ADD_CONTACT_KEY,
            ),
        )
    }

    /** Avatar with its placeholder over the callee's name. */
    class TopAreaContent(context: Context) : LinearLayout(context) {
        val avatarHolder = ProfilePictureWithPlaceholder(context).apply {
            layoutParams = LayoutParams(90.dpToPx(), 90.dpToPx())
        }
        val nameTextView: TextView = AppCompatTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, Colors.black1))
            setTextSizeSp(22f)
            setTypeface(null, Typeface.BOLD)
            setSingleLine(true)
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = 10.dpToPx() }
        }

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, 15.dpToPx(), 0, 0)
            addView(avatarHolder)
            addView(nameTextView)
        }
    }

    /** The four actions in one evenly spread row. */
    class CalleeButtons(context: Context) : LinearLayout(context) {
        val callButton = CalleeButton(context, Images.icon_calls_active, R.string.audio_call.stringFromRes())
        val videoButton = CalleeButton(context, Images.video_icon, R.string.video_call.stringFromRes())
        val messageButton = CalleeButton(context, Images.ic_send_message, R.string.send_message.stringFromRes())
        val smsButton = CalleeButton(context, Images.ic_sms_main, "SMS")

        init {
            orientation = HORIZONTAL
            for (button in arrayOf(callButton, videoButton, messageButton, smsButton)) {
                button.layoutParams = LayoutParams(0, WRAP_CONTENT).apply { weight = 1f }
                addView(button)
            }
        }
    }

    companion object {
        const val ADD_CONTACT_KEY = "add-contact"
    }
}
