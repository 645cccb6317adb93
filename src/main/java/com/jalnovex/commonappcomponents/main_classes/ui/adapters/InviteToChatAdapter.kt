/*
 * Builds the rows for a screen where the user picks chat invitees: a search row, users resolved
 * for the typed query, the chosen invitees under a counted header, and the inherited
 * registered-contacts list under its own header. The row layout is rebuilt from current state on
 * every call through orderedItemTypes. getView and onItemSelected turn a list position into an
 * index within its row type by subtracting where that type first appears. Tapping the search row
 * or a contact asks OnRequestSipNumberListener to resolve a User; its callback adds a search
 * result or an invitee, each keyed by sipNumber, and redraws the list.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.OnlineStateManager
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ChatMemberCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.InviteHeaderCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.InviteSearchCell

/**
 * context is forced non-null with !!, so passing null throws at construction; the base adapter
 * always gets REGISTERED_ONLY contacts and no right buttons.
 */
class InviteToChatAdapter(
    context: Context?,
    excludeSipNumbers: Array<String>?,
    inviteSectionTitle: String,
    onRequestSipNumberListener: OnRequestSipNumberListener?,
    createMeItem: Boolean
) : ContactsAdapter(context!!, excludeSipNumbers, ContactsRealm.ContactsMode.REGISTERED_ONLY, ContactsAdapter.RightButtonsMode.NONE, null) {

    /**
     * sipNumber is the key for every duplicate and exclusion check; photoUrl comes from the
     * resolved user, contactPhotoUrl from the address book, and both go to the photo tool.
     */
    inner class InviteItem(
        var sipNumber: String,
        var displayName: String,
        var photoUrl: String?,
        var contactPhotoUrl: String?,
        var isMe: Boolean
    )

    /**
     * Chosen invitees in the order they were added, which is also their row order.
     */
    private val mInviteItems = mutableListOf<InviteItem>()
    /**
     * Users resolved for the current query only; emptied whenever the query changes.
     */
    private val mSearchInviteItems = mutableListOf<InviteItem>()
    /**
     * An empty query means no search row.
     */
    private var mSearch = ""
    private var mInviteSectionTitle = ""
    private val mOnRequestSipNumberListener: OnRequestSipNumberListener?
    private val mInitiallyExcludedSipNumbers : Array<String>
    private val mLayoutInflater: LayoutInflater

    init {
        mInviteSectionTitle = inviteSectionTitle
        mOnRequestSipNumberListener = onRequestSipNumberListener
        // Numbers passed by the caller, so the exclusion loop in addInviteItem rejects them.
        mInitiallyExcludedSipNumbers = excludeSipNumbers ?: arrayOf()

        mLayoutInflater = LayoutInflater.from(mContext)
    }

    //********** Filter logic *************/

    fun setSearchQuery(search: String) {
        mSearch = search
        // Old results are cleared so rows from an earlier query never show beside the new one.
        mSearchInviteItems.clear()
        notifyDataSetChanged()
    }

    fun onSubmitCurrentSearch() {
        if (!TextUtils.isEmpty(mSearch)) {
            // With a non-empty query orderedItemTypes starts with TYPE_SEARCH, so position 0 is
            // the search row and this acts as a tap on it.
            onItemSelected(0)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return orderedItemTypes[position]
    }

    fun onItemSelected(globalPosition: Int) {
        // One snapshot is used for both the type and the offset so both come from the same layout.
        val orderedItemTypes = orderedItemTypes
        val type = orderedItemTypes[globalPosition]
        // Example: a search row and two results give types [0,1,1]; position 2 is
        // TYPE_SEARCH_RESULTS, first seen at 1, so typePosition is 1.
        val typePosition = convertGlobalPositionToTypePosition(orderedItemTypes, globalPosition, type)

        // Invitees are removed only through their right button in getView, so taps on those rows
        // and on headers do nothing here.
        if (type == TYPE_HEADER_CONTACTS || type == TYPE_INVITE_ITEM || type == TYPE_HEADER_INVITE) {
            // skip click at header
        } else if (type == TYPE_SEARCH) {
            // The query is captured so the reply can be matched against mSearch; if the text
            // changed meanwhile, the late user is dropped.
            val query = mSearch
            mOnRequestSipNumberListener?.onSipNumberRequest(query, object : OnChatUserReceivedListener {

                override fun onChatUserReceived(user: User?) {
                    if (user != null && query == mSearch) {
                        // externalLogin is forced non-null and becomes the item's sipNumber.
                        val userItem = InviteItem(user.externalLogin!!, user.displayName ?: "", user.photoUrl, null, false)
                        addSearchInviteItem(userItem)
                    }
                }
            })
        } else if (type == TYPE_SEARCH_RESULTS) {
            // The tapped result is copied into the invitees and stays listed among the results.
            addInviteItem(mSearchInviteItems[typePosition])
        } else if (type == TYPE_CONTACTS_ITEM) {
            val contactsBookItem = getItem(typePosition)!!
            mOnRequestSipNumberListener?.onSipNumberRequest(contactsBookItem.sipNumber
                    ?: "", object : OnChatUserReceivedListener {

                override fun onChatUserReceived(user: User?) {
                    if (user != null) {
                        // The row keeps the address-book name and thumbnail, but its sipNumber
                        // comes from the resolved user.
                        val userItem = InviteItem(user.externalLogin!!, contactsBookItem.displayName
                                ?: "", user.photoUrl, contactsBookItem.thumbPhotoUri, false)
                        addInviteItem(userItem)
                    }
                }
            })
        }
    }

    private fun manageInviteItemCell(view: ChatMemberCell, inviteItem: InviteItem) {
        val initialsTextView = view.avatarHolder.initialsTextView
        val avatarBackgroundView = view.avatarHolder.avatarBackgroundView
        val avatarImageView = view.avatarHolder.avatarImageView
        view.nameTextView.text = inviteItem.displayName
        // The online indicator is looked up by sipNumber each time the cell is bound.
        val onlineState = OnlineStateManager.getOnlineStateFor(inviteItem.sipNumber)
        OnlineStateManager.manageView(onlineState, view.avatarHolder.onlineStatusView)

        mPhotoManagementTool.managePhotoFor(inviteItem.contactPhotoUrl, inviteItem.photoUrl,
                inviteItem.displayName, avatarImageView, initialsTextView, avatarBackgroundView)
    }

    private val inviteItemsCount: Int
        get() {
            var count = 0
            for (item in mInviteItems) {
                if (!item.isMe) {
                    ++count
                }
            }
            return count
        }

    fun addInviteItem(inviteItem: InviteItem) {
        // Excluded numbers are checked first, then existing invitees; either match returns without
        // redrawing.
        for (sipNumber in mInitiallyExcludedSipNumbers) {
            if (inviteItem.sipNumber == sipNumber) {
                return
            }
        }

        for (item in mInviteItems) {
            if (item.sipNumber == inviteItem.sipNumber) {
                return
            }
        }

        mInviteItems.add(inviteItem)
        notifyDataSetChanged()
    }

    fun addSearchInviteItem(searchInviteItem: InviteItem) {
        // Duplicates are checked only among search results, not against invitees or excluded
        // numbers.
        for (item in mSearchInviteItems) {
            if (item.sipNumber == searchInviteItem.sipNumber) {
                return
            }
        }

        mSearchInviteItems.add(searchInviteItem)
        notifyDataSetChanged()
    }

    /**
     * Numbers come back in the order they were added, skipping any entry flagged isMe.
     */
    fun getInviteSipNumbers(): Array<String> {
        val sipNumbers = mutableListOf<String>()
        for (item in mInviteItems) {
            if (!item.isMe) {
                sipNumbers.add(item.sipNumber)
            }
        }

        return sipNumbers.toTypedArray()
    }

    override fun getCount(): Int {
        // Example: query "ab", one result, two invitees and three contacts give 1 + 1 + (1+2) +
        // (1+3) = 9 rows.
        return orderedItemTypes.size
    }

    // Row types in display order: search, search results, invite header and items, contacts header and items
    private val orderedItemTypes: List<Int>
        get() {
            val result = mutableListOf<Int>()
            if (!TextUtils.isEmpty(mSearch)) {
                result.add(TYPE_SEARCH)
            }
            if (mSearchInviteItems.size > 0) {
                for (i in 0..mSearchInviteItems.size - 1) {
                    result.add(TYPE_SEARCH_RESULTS)
                }
            }
            if (mInviteItems.size > 0) {
                result.add(TYPE_HEADER_INVITE)
                for (i in 0..mInviteItems.size - 1) {
                    result.add(TYPE_INVITE_ITEM)
                }
            }
            // adapterData is forced non-null; the contacts header appears only when there is at
            // least one contact.
            if (adapterData!!.size > 0) {
                result.add(TYPE_HEADER_CONTACTS)
                for (i in 0..adapterData!!.size - 1) {
                    result.add(TYPE_CONTACTS_ITEM)
                }
            }
            return result
        }

    private fun getPositionForTypeFirstOccurance(orderedItemTypes: List<Int>, itemType: Int): Int {
        for (i in 0..orderedItemTypes.size - 1) {
            if (orderedItemTypes[i] == itemType) {
                return i
            }
        }
        // Callers pass a type just read from the same list, so -1 is not reached by them.
        return -1
    }

    private fun convertGlobalPositionToTypePosition(types: List<Int>, globalPosition: Int, itemType: Int): Int {
        // This works because each type's rows sit in one unbroken run in the list.
        return globalPosition - getPositionForTypeFirstOccurance(types, itemType)
    }

    override fun getView(position: Int, recycledView: View?, parent: ViewGroup): View {
        var convertView = recycledView

        // The types are rebuilt here as well, so the row matches the data at the moment of
        // binding.
        val types = orderedItemTypes
        val type = types[position]
        val typePosition = convertGlobalPositionToTypePosition(types, position, type)

        return if (type == TYPE_SEARCH) {
            if (convertView == null) {
                convertView = InviteSearchCell(parent.context)
            }

            (convertView as InviteSearchCell).searchTextView.text = String.format("%s \"%s\"", R.string.search.stringFromRes(), mSearch)
            convertView
        } else if (type == TYPE_SEARCH_RESULTS) {
            if (convertView == null) {
                convertView = ChatMemberCell(parent.context)
            }

            manageInviteItemCell(convertView as ChatMemberCell, mSearchInviteItems[typePosition])
            val rightButton = convertView.rightButton
            rightButton.visibility = View.VISIBLE
            rightButton.iconImageView.setImageResource(Images.ic_plus)
            // The plus icon does not take the tap, so it reaches the list item and then
            // onItemSelected.
            rightButton.isClickable = false
            rightButton.isFocusable = false
            convertView
        } else if (type == TYPE_HEADER_INVITE) {
            if (convertView == null) {
                convertView = InviteHeaderCell(parent.context)
            }

            (convertView as InviteHeaderCell).textView.text = String.format("%s (%d)", mInviteSectionTitle, mInviteItems.size)
            convertView
        } else if (type == TYPE_INVITE_ITEM) {
            if (convertView == null) {
                convertView = ChatMemberCell(parent.context)
            }

            val inviteItem = mInviteItems[typePosition]
            manageInviteItemCell(convertView as ChatMemberCell, inviteItem)

            val rightButton = convertView.rightButton
            if (inviteItem.isMe) {
                // An isMe row gets no remove button.
                rightButton.visibility = View.GONE
            } else {
                rightButton.visibility = View.VISIBLE
                rightButton.iconImageView.setImageResource(Images.ic_remove)
                rightButton.isClickable = true
                rightButton.isFocusable = true
                // The listener is set again on every bind so a recycled cell removes its current
                // item; InviteItem has default identity equality, so exactly this instance is
                // removed.
                rightButton.setOnClickListener(View.OnClickListener({
                    mInviteItems.remove(inviteItem)
                    notifyDataSetChanged()
                }))
            }
            convertView
        } else if (type == TYPE_HEADER_CONTACTS) {
            if (convertView == null) {
                convertView = InviteHeaderCell(parent.context)
            }

            val text = R.string.contacts.stringFromRes()

            (convertView as InviteHeaderCell).textView.text = text
            convertView
        } else if (type == TYPE_CONTACTS_ITEM) {
            // Contact rows are drawn by the base adapter using the index within the contacts
            // section.
            super.getView(typePosition, convertView, parent)
        } else {
            // Each of the six types is handled above, so this branch only returns the recycled
            // view as is.
            convertView!!
        }
    }

    override fun getViewTypeCount(): Int {
        // Must equal the number of TYPE_ constants, since getItemViewType returns values 0 to 5.
        return 6
    }

    companion object {
        private val TYPE_SEARCH = 0
        private val TYPE_SEARCH_RESULTS = 1
        private val TYPE_HEADER_INVITE = 2
        private val TYPE_INVITE_ITEM = 3
        private val TYPE_HEADER_CONTACTS = 4
        private val TYPE_CONTACTS_ITEM = 5
    }

    /**
     * The request carries a callback; a null user is ignored by every callback in this adapter.
     */
    interface OnRequestSipNumberListener {
        fun onSipNumberRequest(sipNumber: String?, listener: OnChatUserReceivedListener?)
    }

    interface OnChatUserReceivedListener {
        fun onChatUserReceived(user: User?)
    }
}
