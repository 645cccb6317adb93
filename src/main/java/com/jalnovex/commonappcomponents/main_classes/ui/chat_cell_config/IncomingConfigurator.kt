/*
 * Styles an incoming chat cell by whether it continues a run of messages from the same sender. A
 * continuing cell gets the follow-on background, and its avatar and name are hidden. A first cell
 * gets the first-message background, and the sender is looked up in UsersRealm. If the sender is
 * found, the cell gets the name, photo, avatar tap and online state. If not, it asks for the
 * sender's info. The online indicator is set last from the resulting state, and the result tells
 * the caller whether the name line is shown.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config

import android.text.TextUtils
import android.view.MotionEvent
import android.view.View

import com.jalnovex.commonappcomponents.main_classes.managers.OnlineStateManager
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.IncomingCellProtocol
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.PhotoManagementTool

class IncomingConfigurator
    (
    private val mPhotoManagementTool: PhotoManagementTool,
    private val mOnUserInfoClickListener: MessagesListAdapter.OnUserInfoClickListener?,
    val onUserInfoRequiredListener: MessagesListAdapter.OnUserInfoRequiredListener?

) : IncomingOutoingConfigurator {
    override fun configureCell(
        message: Message?, cell: BaseChatCellProtocol,
        isNextFromSame: Boolean, isPreviousFromSame: Boolean
    ): IncomingOugoingConfiguratorResult {
        // The cell's backgrounds holder must be a BaseChatCellConfigurator.BackgroundsHolder, or
        // this cast throws.
        val holder = cell.backgroundsHolder as BaseChatCellConfigurator.BackgroundsHolder
        // This stays OFFLINE unless a known sender is found below, so continuing cells and unknown
        // senders both show offline.
        var state = OnlineStateManager.OnlineState.OFFLINE
        var nameVisible = true
        // INVISIBLE keeps the avatar's space so continuing bubbles stay aligned, while GONE
        // collapses the name line.
        if (isPreviousFromSame) {
            cell.mainContainer.background = holder.nextFromSameMessageBackgroundIncoming
            val icell = cell as IncomingCellProtocol
            icell.avatarHolder.visibility = View.INVISIBLE
            icell.userNameTextView.visibility = View.GONE
            nameVisible = false
        } else {
            cell.mainContainer.background = holder.firstMessageBackgroundIncoming
            val icell = cell as IncomingCellProtocol
            icell.avatarHolder.visibility = View.VISIBLE
            icell.userNameTextView.visibility = View.VISIBLE
            // This branch asserts the message is non-null, so a null message throws here but not
            // in the continuing branch.
            val user = UsersRealm.instance.getUserById(message!!.userID)

            val avatar = user?.avatar
            // If the user has no avatar, an empty URL is passed to the photo tool.
            val avatarUrl = if (avatar != null) avatar.publicUrl else ""

            var fullName: String = ""
            var mThumb: String? = ""
            if (user != null) {
                fullName = user.displayName

                // A thumbnail is used only when an associated contact has a non-empty
                // thumbPhotoUri; otherwise mThumb stays empty.
                if (user.associatedContact != null && !TextUtils.isEmpty(user.associatedContact!!.thumbPhotoUri)) {
                    mThumb = user.associatedContact!!.thumbPhotoUri
                }

                icell.userNameTextView.text = fullName
                // The last argument is true for every source type except anonymous.
                mPhotoManagementTool.managePhotoFor(
                    mThumb,
                    avatarUrl,
                    fullName,
                    icell.avatarHolder.avatarImageView,
                    icell.avatarHolder.initialsTextView,
                    icell.avatarHolder.avatarBackgroundView,
                    message.getSourceTypeEnum() != SourceType.anonymous
                )
                // The listener returns true for every event, so it consumes the whole touch, and
                // only ACTION_UP reports the click.
                icell.avatarHolder.setOnTouchListener(View.OnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        if (mOnUserInfoClickListener != null) mOnUserInfoClickListener.onUserInfoClicked(
                            message.userID
                        )
                    }
                    true
                })

                // A null externalLogin is looked up as an empty string.
                state = OnlineStateManager.getOnlineStateFor(user.externalLogin ?: "")

            } else {
                // For an unknown user, request its info and clear the name, image, initials and
                // avatar tap so no earlier values remain.
                onUserInfoRequiredListener?.onUserInfoRequired(message.userID)
                icell.userNameTextView.text = ""
                icell.avatarHolder.avatarImageView.setImageDrawable(null)
                icell.avatarHolder.initialsTextView.text = ""
                icell.avatarHolder.setOnTouchListener(null)

            }

        }
        OnlineStateManager.manageView(state, cell.avatarHolder.onlineStatusView)


        // nameVisible is false only for continuing cells; an unknown sender still counts as
        // visible with an empty name.
        return IncomingOugoingConfiguratorResult(nameVisible)
    }
}
