/*
 * Renders chat notification messages, whose content is a JSON object, as one line of styled text
 * in a NotificationCell. configureContent parses the message content and picks a renderer from the
 * actions map by the message's notification type. Each renderer builds the sentence from localized
 * strings and user names, and marks each name as a bold UserIdClickSpan that reports taps to the
 * click listener. Names come from resolveName, which prefers "you" wording for the current user,
 * then UsersRealm, and asks the required-info listener to load any other non-negative id. Bad JSON
 * or an unregistered type leaves the raw content shown.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.notification

import android.app.Activity
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ExcludeMemberParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.InviteParams
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.TaskStatus
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BaseChatCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.real_cells.NotificationCell
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * The nullable activity is force-unwrapped here, so constructing with a null activity throws
 * before any renderer is registered.
 */
class NotificationCellConfigurator(activity: Activity?, private val mOnUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener, private val mOnUserInfoClickListener: MessagesListAdapter.OnUserInfoClickListener?) : BaseChatCellConfigurator(activity!!, null, null, null) {
    // Renderers keyed by notification type name
    private val actions: MutableMap<String, (JSONObject, TextView) -> Unit> = HashMap()
    /**
     * Read once at construction, so comparisons in the renderers use the user id current at that
     * moment; sourceSettingsChanged instead reads UserStore again on each call.
     */
    private val myUserId: Long = UserStore.instance.chatUserId

    /**
     * Eleven notification types are registered; a type missing from this map is shown as its raw
     * JSON content by configureContent.
     */
    init {
        actions[NotificationType.INVITE_SEND.typeName] = { params, textView -> sentInvite(params, textView) }
        actions[NotificationType.INVITE_ACCEPT.typeName] = { params, textView -> acceptInvite(params, textView) }
        actions[NotificationType.INVITE_DENIED.typeName] = { params, textView -> deniedInvite(params, textView) }
        actions[NotificationType.MEMBER_LEAVE.typeName] = { params, textView -> leaveMember(params, textView) }
        actions[NotificationType.MEMBER_EXCLUDE.typeName] = { params, textView -> excludeMember(params, textView) }
        actions[NotificationType.TASK_OPEN.typeName] = { params, textView -> taskOpen(params, textView) }
        actions[NotificationType.TASK_CLOSED.typeName] = { params, textView -> taskClosed(params, textView) }
        actions[NotificationType.TASK_COMPLETED.typeName] = { params, textView -> taskCompleted(params, textView) }
        actions[NotificationType.TASK_EXPIRED.typeName] = { params, textView -> taskExpired(params, textView) }
        actions[NotificationType.TASK_REJECTED.typeName] = { params, textView -> taskRejected(params, textView) }
        actions[NotificationType.SOURCE_SETTINGS_CHANGED.typeName] = { params, textView -> sourceSettingsChanged(params, textView) }
    }

    override val smallestTopInset: Int
        get() = 5.dpToPx()

    /**
     * Left empty, so the layout params passed in are not changed for notification cells.
     */
    override fun setRandomInset(containerParams: ViewGroup.MarginLayoutParams?, message: Message?) {}

    // Unknown users are requested from the listener and shown as an empty name meanwhile
    private fun resolveName(userId: Long, from: Boolean): String {
        var name = ""
        // The from flag picks the subject wording (R.string.you) or the object wording
        // (R.string.to_you) for the current user.
        if (userId == myUserId) {
            name = activity.getString(if (from) R.string.you else R.string.to_you)
        } else {
            val user = UsersRealm.instance.getUserById(userId)
            if (user != null) {
                name = user.displayName
            } else if (userId >= 0) {
                mOnUserInfoRequiredListener.onUserInfoRequired(userId)
            }
        }
        return name
    }

    fun sentInvite(params: JSONObject, textView: TextView) {
        val invite = InviteParams().fromJson(params)
        val fromText = resolveName(invite.fromUser, true)
        val toText = resolveName(invite.toUser, false)
        val actionText = (if (invite.fromUser == myUserId) R.string.you_invited else R.string.invited).stringFromRes()
        val text = String.format("%s %s %s", fromText, actionText, toText)
        val spannableString = SpannableString(text)
        // The span covers exactly the sender name; if that name is still empty the span has zero
        // length and nothing is clickable.
        spannableString.setSpan(UserIdClickSpan(invite.fromUser), 0, fromText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The start skips the name, the action and the two separating spaces of the format.
        // Example: "Ann invited Bob" gives 3 + 7 + 2 = 12, the index of "B", and the span runs to
        // the end.
        spannableString.setSpan(UserIdClickSpan(invite.toUser), fromText.length + actionText.length + 2, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
        // LinkMovementMethod lets the TextView pass taps on to the ClickableSpans set above.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun acceptInvite(params: JSONObject, textView: TextView) {
        val invite = InviteParams().fromJson(params)
        // The actor here is the invitee (toUser), resolved with subject wording so the current
        // user reads as "you".
        val fromText = resolveName(invite.toUser, true)
        val actionText = (if (invite.toUser == myUserId) R.string.you_accepted_invite else R.string.accepted_invite).stringFromRes()
        val spannableString = SpannableString(String.format("%s %s", fromText, actionText))
        spannableString.setSpan(UserIdClickSpan(invite.toUser), 0, fromText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    fun deniedInvite(params: JSONObject, textView: TextView) {
        val invite = InviteParams().fromJson(params)
        val fromText = resolveName(invite.toUser, true)
        val actionText = (if (invite.toUser == myUserId) R.string.you_denied_invite else R.string.denied_invite).stringFromRes()
        val spannableString = SpannableString(String.format("%s %s", fromText, actionText))
        spannableString.setSpan(UserIdClickSpan(invite.toUser), 0, fromText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    fun leaveMember(params: JSONObject, textView: TextView) {
        // A missing userID becomes -1, which resolveName shows as an empty name without asking the
        // listener.
        val userId = if (params.has("userID")) params.optLong("userID") else -1L
        val actionText = (if (userId == myUserId) R.string.you_left else R.string.left).stringFromRes()
        val fromText = resolveName(userId, true)
        val spannableString = SpannableString(String.format("%s %s", fromText, actionText))
        spannableString.setSpan(UserIdClickSpan(userId), 0, fromText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    fun excludeMember(params: JSONObject, textView: TextView) {
        val excludeMember = ExcludeMemberParams().fromJson(params)
        // The executor is the subject and the excluded member is the object, so only the target
        // takes the "to you" wording.
        val fromText = resolveName(excludeMember.executorID, true)
        val toText = resolveName(excludeMember.targetUser, false)
        val actionText = (if (excludeMember.executorID == myUserId) R.string.you_excluded else R.string.excluded).stringFromRes()
        val spannableString = SpannableString(String.format("%s %s %s", fromText, actionText, toText))
        spannableString.setSpan(UserIdClickSpan(excludeMember.executorID), 0, fromText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Same offset rule as in sentInvite: name length plus action length plus two spaces marks
        // the start of the target name.
        spannableString.setSpan(UserIdClickSpan(excludeMember.targetUser), fromText.length + actionText.length + 2, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }

    fun taskOpen(params: JSONObject, textView: TextView) {
        taskChangedTo(TaskStatus.OPEN, params, textView)
    }

    fun taskClosed(params: JSONObject, textView: TextView) {
        taskChangedTo(TaskStatus.CLOSED, params, textView)
    }

    fun taskCompleted(params: JSONObject, textView: TextView) {
        taskChangedTo(TaskStatus.COMPLETED, params, textView)
    }

    fun taskExpired(params: JSONObject, textView: TextView) {
        taskChangedTo(TaskStatus.EXPIRED, params, textView)
    }

    fun taskRejected(params: JSONObject, textView: TextView) {
        taskChangedTo(TaskStatus.REJECTED, params, textView)
    }

    private fun taskChangedTo(status: TaskStatus, params: JSONObject, textView: TextView) {
        // optLong gives 0 when changerID is absent, which selects the impersonal wording below.
        val changerId = params.optLong("changerID")
        val stringResId = TaskStatus.stringResources[status]
        var taskName = ""
        // A status with no entry in TaskStatus.stringResources leaves the status label empty but
        // still renders the sentence.
        if (stringResId != null) {
            taskName = stringResId.stringFromRes()
        }
        if (changerId > 0) {
            val fromText = resolveName(changerId, true)
            val actionText = R.string.changed_status_to.stringFromRes()
            val spannableString = SpannableString(String.format("%s %s %s", fromText, actionText, taskName))
            spannableString.setSpan(UserIdClickSpan(changerId), 0, fromText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannableString
        } else {
            // Without a known changer the text is plain, with no clickable span.
            val description = String.format("%s %s", R.string.status_changed_to.stringFromRes(), taskName)
            textView.text = description
        }
    }

    fun sourceSettingsChanged(params: JSONObject, textView: TextView) {
        // Only the AUTO_DELETE_MESSAGES key produces text. This method clears the text for other
        // keys.
        val key = params.optString("key") ?: ""
        // Other keys end in the final branch, which clears the text. configureContent returns
        // after any registered renderer, so the raw content is not restored for them.
        if (key == "AUTO_DELETE_MESSAGES") {
            val baseString = R.string.auto_delete.stringFromRes()
            val changerId = params.optLong("changerID")
            if (changerId > 0) {
                val action = params.optString("action") ?: ""
                // Any action other than exactly "enable", including an absent one, is treated as
                // disabling.
                val enabling = action == "enable"
                val fromText = resolveName(changerId, true)
                val actionReference = if (changerId == UserStore.instance.chatUserId) {
                    if (enabling) R.string.you_did_enable else R.string.you_did_disable
                } else {
                    if (enabling) R.string.did_enable else R.string.did_disable
                }
                val actionText = actionReference.stringFromRes()
                val spannableString: SpannableString
                if (enabling) {
                    // A missing delay is shown as 0. The enabling text puts the delay on a second
                    // line after its localized label.
                    val delay = params.optInt("delay", 0)
                    val delayStr = R.string.delay_minutes.stringFromRes()
                    spannableString = SpannableString(String.format("%s %s %s\n%s: %d", fromText, actionText, baseString, delayStr, delay))
                } else {
                    spannableString = SpannableString(String.format("%s %s %s", fromText, actionText, baseString))
                }
                spannableString.setSpan(UserIdClickSpan(changerId), 0, fromText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.text = spannableString
            } else {
                // With no positive changerID this "was disabled" wording is used whatever the
                // action field says.
                val description = String.format("%s %s", baseString, R.string.was_disabled.stringFromRes())
                textView.text = description
            }
        } else {
            textView.text = ""
        }
    }

    override fun createRealCell(): BaseChatCellProtocol {
        val cell = NotificationCell(activity)
        // The type tag ties the cell to the adapter's notification view type.
        cell.type = MessagesListAdapter.TYPE_NOTIFICAtiON
        return cell
    }

    override fun configureContent(cell: BaseChatCellProtocol, message: Message?, replyVisible: Boolean, nameVisible: Boolean) {
        // Cells of any other class are skipped without changing their text.
        val realCell = cell as? NotificationCell ?: return
        // A null message throws here; the content must be a JSON object for any renderer to run.
        val defaultText = message!!.content
        val type = message.notificationType
        try {
            val json = JSONObject(defaultText)
            // When the type is not in the map, the lookup returns null and the code falls through
            // to the raw-content line below.
            val action = actions[type]
            if (action != null) {
                action(json, realCell.messageTextView)
                // Returning here keeps the renderer's text; without it the raw content would
                // overwrite it.
                return
            }
        } catch (e: JSONException) {
            // A parse failure is only logged at debug level, then the raw content is shown.
            Logger.d(TAG, Log.getStackTraceString(e))
        }
        realCell.messageTextView.text = defaultText
    }

    /**
     * Each name span carries its own user id, and a tap hands that id to the optional click
     * listener. A null listener makes taps do nothing.
     */
    inner class UserIdClickSpan(var mUserId: Long) : ClickableSpan() {
        override fun onClick(widget: View) {
            mOnUserInfoClickListener?.onUserInfoClicked(mUserId)
        }

        override fun updateDrawState(ds: TextPaint) {
            // The base styling runs first, then bold, the shared black color and no underline
            // replace the default link look.
            super.updateDrawState(ds)
            ds.typeface = Typeface.create(ds.typeface, Typeface.BOLD)
            ds.color = Colors.black1.colorFromRes(activity)
            ds.isUnderlineText = false
        }
    }

    companion object {
        private const val TAG = "NotificationCellConfigurator"
    }
}
