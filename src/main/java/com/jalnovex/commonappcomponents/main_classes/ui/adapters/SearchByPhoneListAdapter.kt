/*
 * Lists contacts that match a dialed number or T9 input, highlights the matched part, and shows a
 * per-row button whose icon depends on the adapter's mode. Assigning searchMatch stores the mask
 * and reloads the adapter data from ContactsRealm, so every later getView reads rows from that
 * query. For each row, getView takes the first phone number that contains the mask and highlights
 * it; if none does, it highlights the name instead. The row button reports the chosen number
 * through OnQuickDialClickListener.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.managers.OnlineStateManager
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.SearchByNumberCell
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.PhotoManagementTool
import io.realm.RealmResults

 class SearchByPhoneListAdapter (contacts: RealmResults<ContactsBookItem>, private val mContext: Context,
                                private val mQuickDialClickListener: OnQuickDialClickListener?,
                                private val mRightButtonsMode: ContactsAdapter.RightButtonsMode ) : RealmBaseAdapter<ContactsBookItem>(contacts) {

    private val mPhotoManagementTool: PhotoManagementTool
    /**
     * Every assignment, including the empty string set in init, replaces the adapter data with the
     * query result for the new mask, so a change of search text must go through this setter to
     * refresh the list.
     */
    override var searchMatch: String?
        get() = super.searchMatch
        set(searchMask) {
            super.searchMatch = searchMask
            updateData(ContactsRealm.instance.getContactsByNumberOrT9(searchMatch))
        }
    private val numberColor: Int

    init {
        searchMatch = ""
        mPhotoManagementTool = PhotoManagementTool()
        numberColor = Colors.green1.colorFromRes(mContext)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView as? SearchByNumberCell
        if (convertView == null) {
            convertView = SearchByNumberCell(parent.context)
            // The icon is set only when a cell is created and recycled cells keep it, which works
            // because the mode never changes for the adapter.
            when (mRightButtonsMode) {
                ContactsAdapter.RightButtonsMode.QUICKDIAL -> convertView.rightButton.iconImageView.setImageResource(Images.icon_calls_active)
                ContactsAdapter.RightButtonsMode.CALL_TRANSFER -> convertView.rightButton.iconImageView.setImageResource(Images.call_transfer_list_item_icon)
                ContactsAdapter.RightButtonsMode.CONF_CALL -> convertView.rightButton.iconImageView.setImageResource(Images.ic_conf_call)
                else -> convertView.rightButton.visibility = View.GONE
            }
        }
        val nameTextView = convertView.nameTextView
        val avatarBackgroundView = convertView.avatarHolder.avatarBackgroundView
        val avatarImageView = convertView.avatarHolder.avatarImageView
        val initialsTextView = convertView.avatarHolder.initialsTextView
        val numberTextView = convertView.numberTextView
        val item = getItem(position)
        val name = item!!.displayName
        var number: String? = null
        var displayNumber: String? = null
        // Phones with a null number are skipped. With an empty mask the first non-null number
        // matches, since every string contains the empty string. Example: mask "55" with phones
        // "123" and "0555" picks "0555".
        for (phoneNumber in item.phones.orEmpty()) {
            val firstCandidate = phoneNumber.number
            if (firstCandidate!= null && firstCandidate.contains(searchMatch ?: "")) {
                number = firstCandidate
                displayNumber = phoneNumber.getDisplayNumber()
                break
            }
        }
        val contactId = item.contactId
        // When a number matched, the name is shown plain and the number is highlighted. Otherwise
        // the number line is cleared and the name is highlighted at the positions where the mask
        // falls in t9SearchString, which assumes that string lines up with the name character by
        // character.
        if (number!=null) {
            nameTextView.setText(name)
            numberTextView.setText(getSpannableFor(number,number), TextView.BufferType.SPANNABLE)
        } else {
            numberTextView.setText("");
            val searchString = item.t9SearchString
            val spannable = getSpannableFor(name ?: "", searchString ?: "")
            nameTextView.setText(spannable, TextView.BufferType.SPANNABLE)
        }

        val thumbUrlString = item.thumbPhotoUri
        val displayName = item.displayName
        mPhotoManagementTool.managePhotoFor(thumbUrlString, null, displayName ?: "", avatarImageView, initialsTextView, avatarBackgroundView)

        val finalThumbUrlString: String? = number
        var finalDisplayNumber: String? = displayNumber
        // The listener is replaced on every bind, so a recycled cell reports this row's values;
        // both values are null when no phone matched.
        convertView.rightButton.setOnClickListener { view ->
            mQuickDialClickListener?.onQuickDialClick(finalThumbUrlString, finalDisplayNumber, contactId)
        }
        // A contact without a SIP number is shown offline without asking OnlineStateManager.
        var onlineState = OnlineStateManager.OnlineState.OFFLINE
        val sipNumber = item.sipNumber
        if ((sipNumber ?: "").length > 0) {
            onlineState = OnlineStateManager.getOnlineStateFor(item.sipNumber!!)
        }
        OnlineStateManager.manageView(onlineState, convertView.avatarHolder.onlineStatusView)

        return convertView
    }

    /**
     * The span starts after the text that comes before the first occurrence of the mask in
     * stringForSearch, runs for the mask's length, and is applied to originalString. Example: mask
     * "55" splits "0555" into "0" and "5", which gives span 1..3 over "55".
     */
    private fun getSpannableFor(originalString: String, stringForSearch: String): Spannable {
        val spannable = SpannableString(originalString)
        val components = stringForSearch.split(this.searchMatch ?: "")
        val firstPart = components.firstOrNull() ?: ""
        val lastPart = firstPart + this.searchMatch
        spannable.setSpan(ForegroundColorSpan(numberColor), firstPart.length, lastPart.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    interface OnQuickDialClickListener {
        fun onQuickDialClick(number: String?, displayNumber: String?, contactId: Long)
    }
}
