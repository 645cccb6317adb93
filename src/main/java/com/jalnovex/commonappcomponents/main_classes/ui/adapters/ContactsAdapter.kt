/*
 * Lists contacts from ContactsRealm for one contacts mode, skipping the given SIP numbers, and
 * binds them to ContactCells. Each cell gets a letter header, an avatar, a highlighted name when
 * it matches the search, an online status and a right-hand action button. Setting searchMatch
 * re-runs the query with the stored mode and exclusions and swaps the results in through
 * updateData. The button icon is chosen once, when a cell is created, while click listeners are
 * rebound on every getView. A null contacts mode throws in both the constructor and the search
 * setter.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.managers.OnlineStateManager
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ContactCell
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.PhotoManagementTool
import java.util.Locale

open class ContactsAdapter: RealmBaseAdapter<ContactsBookItem> {

    companion object {
        private val TAG = "ContactsAdapter"
    }

    private val mRightButtonsMode: RightButtonsMode?
    private val mExcludeSipNumbers: Array<String>?
    private val mSelectedIdentifiers: MutableSet<Long> = HashSet()
    private val onRightButtonClickListener: OnContactQuickDialClickListener?
    private var mContactsMode: ContactsRealm.ContactsMode?

    protected var mPhotoManagementTool: PhotoManagementTool =
            PhotoManagementTool()

    /**
     * super is updated first so that the query below reads the new value through the getter.
     */
    override var searchMatch: String?
        get() = super.searchMatch
        set(value) {
            super.searchMatch = value
            updateData(ContactsRealm.instance.getContacts(mContactsMode!!, searchMatch, mExcludeSipNumbers))
        }

    enum class RightButtonsMode {
        QUICKDIAL,
        CALL_TRANSFER,
        CONF_CALL,
        NONE
    }

    interface OnContactQuickDialClickListener {
        fun onContactQuickDialClick(contactsBookItem: ContactsBookItem, decideVideo: Boolean)
    }


    /**
     * Delegates with an empty exclusion array, so no SIP numbers are filtered out.
     */
    constructor(context: Context, contactsMode: ContactsRealm.ContactsMode?,
                rightButtonsMode: RightButtonsMode?,
                onRightButtonClickListener: OnContactQuickDialClickListener?) :
                this(context, arrayOf(), contactsMode, rightButtonsMode, onRightButtonClickListener)

    /**
     * The initial query uses an empty search string; contactsMode!! throws before any field is
     * assigned.
     */
    constructor(context: Context, excludeSipNumbers: Array<String>?, contactsMode: ContactsRealm.ContactsMode?,
                rightButtonsMode: RightButtonsMode?,
                onRightButtonClickListener: OnContactQuickDialClickListener?): super(ContactsRealm.instance.getContacts(contactsMode!!, "", excludeSipNumbers)) {
        mExcludeSipNumbers = excludeSipNumbers
        mRightButtonsMode = rightButtonsMode
        this.mContext = context
        mContactsMode = contactsMode
        this.onRightButtonClickListener = onRightButtonClickListener
    }

    protected var mContext: Context

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var cell = convertView as? ContactCell
        if (cell == null) {
            cell = ContactCell(parent.context)
            // The icon is set only for new cells; recycled cells keep their setup, and
            // mRightButtonsMode is a val, so every cell of one adapter gets the same setup. NONE
            // and null hide the button.
            when (mRightButtonsMode) {
                ContactsAdapter.RightButtonsMode.QUICKDIAL -> cell.rightButton.iconImageView.setImageResource(Images.icon_calls_active)
                ContactsAdapter.RightButtonsMode.CALL_TRANSFER -> {
                    cell.rightButton.iconImageView.setImageResource(Images.call_transfer_list_item_icon)
                }
                ContactsAdapter.RightButtonsMode.CONF_CALL -> cell.rightButton.iconImageView.setImageResource(Images.ic_conf_call)
                else -> cell.rightButton.visibility = View.GONE
            }
        }

        val nameTextView = cell.nameTextView
        val firstLetterTextView = cell.firstLetterTextView
        val initialsTextView = cell.avatarHolder.initialsTextView
        val avatarBackgroundView = cell.avatarHolder.avatarBackgroundView
        val avatarImageView = cell.avatarHolder.avatarImageView
        val item = getItem(position)!!
        nameTextView.text = item.displayName

        // For example, "anna" gives "A", and an empty or null name gives "".
        val firstLetter = getFirstLetter(item.displayName ?: "")

        // The letter header is shown only on the first contact of each letter group
        var isFirstLetterGroup = true
        // The list is assumed sorted by name: for "Adam", "Alice", "Bob", headers show on Adam
        // ("A") and Bob ("B") only.
        if (position > 0) {
            val prevItem = getItem(position - 1)!!
            val prevFirstLetter = getFirstLetter(prevItem.displayName ?: "")
            if (firstLetter == prevFirstLetter)
                isFirstLetterGroup = false
        }

        if (isFirstLetterGroup) {
            firstLetterTextView.visibility = View.VISIBLE
            firstLetterTextView.text = firstLetter
        } else {
            // INVISIBLE rather than GONE keeps the header's space, so names stay aligned across
            // rows.
            firstLetterTextView.visibility = View.INVISIBLE
        }

        val thumbUri = item.thumbPhotoUri
        val displayName = item.displayName ?: ""
        // An empty remote URL is passed, so only the local thumbnail or the initials can appear.
        mPhotoManagementTool.managePhotoFor(thumbUri, "", displayName,
                avatarImageView, initialsTextView, avatarBackgroundView)

        // For example, searching "an" matches "Dana", because the lowercased name "dana" contains
        // "an"; the original-cased name is then coloured.
        if (!TextUtils.isEmpty(searchMatch)) {
            val sm = item.displayName?.toLowerCase() ?: ""
            if (sm.isNotEmpty()) {
                if (sm.contains(searchMatch!!)) {
                    nameTextView.text = Utils.makeColoredString(item.displayName ?: "", searchMatch!!)
                }
            }
        }

        // A click passes decideVideo false and a long click passes true; the long click returns
        // true to consume the event.
        cell.rightButton.setOnClickListener {
            onRightButtonClickListener?.onContactQuickDialClick(item, false)
        }
        cell.rightButton.setOnLongClickListener {
            onRightButtonClickListener?.onContactQuickDialClick(item, true)
            true
        }

        // Contacts with no SIP number show as offline without any lookup.
        var onlineState = OnlineStateManager.OnlineState.OFFLINE
        if ((item.sipNumber ?: "").isNotEmpty()) {
            onlineState = OnlineStateManager.getOnlineStateFor(item.sipNumber!!)
        }
        OnlineStateManager.manageView(onlineState, cell.avatarHolder.onlineStatusView)

        return cell
    }

    private fun getFirstLetter(displayName: String): String {
        // Uses the device's default locale for uppercasing the first character.
        return if (TextUtils.isEmpty(displayName)) "" else  displayName.substring(0, 1).toUpperCase(Locale.getDefault())
    }
}
