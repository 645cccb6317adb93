/*
 * Binds each Realm-backed User to a ChatMemberCell showing an avatar, name, online state and an
 * optional remove button. When the user has an associated contact, the contact's name and local
 * thumbnail are used; otherwise the user's own name is used. The photo tool receives both the
 * local thumbnail and the remote photo URL. A provider decides per user whether the remove button
 * is shown, and taps are forwarded to the optional listener with that row's user.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.managers.OnlineStateManager
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ChatMemberCell
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.PhotoManagementTool
import io.realm.OrderedRealmCollection

class ChatMembersAdapter(data: OrderedRealmCollection<User>?,
                         private val mOnRemoveClickListener: OnRemoveClickListener?,
                         private val mRemoveIsVisibleProvider: RemoveIsVisibleProvider): RealmBaseAdapter<User>(data) {

    private val mPhotoManagementTool: PhotoManagementTool = PhotoManagementTool()

    interface OnRemoveClickListener {
        fun onRemoveClick(user: User)
    }

    interface RemoveIsVisibleProvider {
        fun removeIsVisible(user: User): Boolean
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The safe cast yields null for any recycled view that is not a ChatMemberCell, so a fresh
        // cell is built in that case.
        val cell = (convertView as? ChatMemberCell) ?: ChatMemberCell(parent.context)

        val initialsTextView = cell.avatarHolder.initialsTextView
        val avatarBackgroundView = cell.avatarHolder.avatarBackgroundView
        val avatarImageView = cell.avatarHolder.avatarImageView
        val nameTextView = cell.nameTextView
        val rightButton = cell.rightButton

        // Assumes position is within the collection; a null item throws here.
        val user = getItem(position)!!
        val photoUrl = user.photoUrl
        var displayName = user.displayName
        val contact = user.associatedContact

        // A user with no external login is looked up under an empty-string key.
        val onlineState = OnlineStateManager.getOnlineStateFor(user.externalLogin ?: "")

        var photoThumbUri = ""
        // The contact's name replaces the user's even when it is null, so a user "Ann" whose
        // contact has no name is shown as "".
        if (contact != null) {
            displayName = contact.displayName ?: ""
            // An empty contact thumbnail leaves photoThumbUri as "", so the tool has only photoUrl
            // to work with.
            if (!TextUtils.isEmpty(contact.thumbPhotoUri)) {
                photoThumbUri = contact.thumbPhotoUri ?: ""
            }
        }
        mPhotoManagementTool.managePhotoFor(photoThumbUri, photoUrl, displayName,
                avatarImageView, initialsTextView, avatarBackgroundView)

        nameTextView.text = displayName

        if (!mRemoveIsVisibleProvider.removeIsVisible(user)) {
            rightButton.visibility = View.GONE
        } else {
            rightButton.visibility = View.VISIBLE
            // The listener is reassigned on every bind because cells are recycled, so the lambda
            // always captures the user of the current row.
            rightButton.setOnClickListener {
                mOnRemoveClickListener?.onRemoveClick(user)
            }
        }

        OnlineStateManager.manageView(onlineState, cell.avatarHolder.onlineStatusView)

        return cell
    }

}
