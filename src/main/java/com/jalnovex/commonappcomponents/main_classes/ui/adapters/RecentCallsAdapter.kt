/*
 * Lists recent call entries queried from RecentCallsEntryRealm with a fixed filterMode, one
 * RecentCallCell per row. Setting searchMatch re-runs that query and swaps the collection through
 * updateData, and getView then colours the matched part of each name. Each row shows the name with
 * its stack count, a direction icon, red text for missed calls, the call time, an audio or video
 * label, the online state and an avatar. The row's right button forwards the entry's numbers and
 * contact id to the click callback. Row checkboxes are delegated to a GroupSelectionsManager built
 * on this adapter.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.OnlineStateManager
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.model.RecentCallEntry
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.RecentCallCell
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.GroupSelectionsManager
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.PhotoManagementTool

class RecentCallsAdapter(
    private val context: Context,
    private val filterMode: RecentCallsEntryRealm.FilterMode,
    private val showCallTime: Boolean,
    private val onCallsCliclListener: OnRecentCallsQuickDialClicklListener?
) : RealmBaseAdapter<RecentCallEntry>(
    RecentCallsEntryRealm.getInstance().getRecentCallEntries(null, filterMode)
) {

    private val photoManagementTool: PhotoManagementTool = PhotoManagementTool()
    val groupSelectionsManager: GroupSelectionsManager

    init {
        groupSelectionsManager = GroupSelectionsManager(this)
    }

    /**
     * Uses the entry's last call date as the row id, or 0 when getItem returns null because the
     * data is invalid. Two entries with the same last call date share an id.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return item?.getLastCallDate() ?: 0
    }

    /**
     * The setter stores the query in the base class and then fetches a new filtered collection.
     * Filtering happens in the Realm query, and updateData rebinds the listener and refreshes the
     * list.
     */
    override var searchMatch: String?
        get() = super.searchMatch
        set(value) {
            super.searchMatch = value
            updateData(RecentCallsEntryRealm.getInstance().getRecentCallEntries(searchMatch, filterMode))
        }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mainView: RecentCallCell
        // Reuses the recycled view only when it is already a RecentCallCell; otherwise a new cell
        // is built.
        if (convertView is RecentCallCell) {
            mainView = convertView
        } else {
            mainView = RecentCallCell(parent.context)
        }

        val nameTextView = mainView.nameTextView
        val avatarImageView = mainView.avatarHolder.avatarImageView
        val avatarBackgroundView = mainView.avatarHolder.avatarBackgroundView
        val callTypeIconImageView = mainView.callTypeIconImageView
        val callTimeTextView = mainView.callTimeTextView
        val initialsTextView = mainView.avatarHolder.initialsTextView
        val callTypeTextView = mainView.callTypeTextView

        // The !! relies on the list asking only for positions below getCount. getCount is 0 while
        // the data is invalid, so no position is requested then.
        val recentCallEntry = getItem(position)!!
        val displayName = recentCallEntry.getDisplayName()
        val lastCallType = recentCallEntry.getLastCallType()
        val lastCallDate = recentCallEntry.getLastCallDate()
        val recentCallsStackNumber = recentCallEntry.getRecentCallsStackNumber()

        var displayNameFinal = displayName
        // Example: "Office" with a stack number of 3 becomes "Office (3)". A stack number of 1 or
        // less leaves the name unchanged.
        if (recentCallsStackNumber > 1) {
            displayNameFinal += " (" + recentCallsStackNumber + ")"
        }
        nameTextView.text = displayNameFinal

        // 0 is an outgoing call, 1..3 are incoming ones (2 and 3 are shown in red)
        when (lastCallType) {
            RecentCall.TYPE_OUTGOING -> callTypeIconImageView.setBackgroundResource(Images.icon_outgoing)
            RecentCall.TYPE_INCOMING,
            RecentCall.TYPE_MISSED,
            RecentCall.TYPE_MISSED_SEEN -> callTypeIconImageView.setBackgroundResource(Images.icon_incoming)
        }

        // The colour is set in both branches because reused cells would otherwise keep the
        // previous row's red.
        if (lastCallType == RecentCall.TYPE_MISSED || lastCallType == RecentCall.TYPE_MISSED_SEEN) {
            nameTextView.setTextColor(Colors.red1.colorFromRes(context))
        } else {
            nameTextView.setTextColor(Colors.black1.colorFromRes(context))
        }

        if (showCallTime) {
            callTimeTextView.text = DateTimeUtils.getTimeStringForRecentCall(context, lastCallDate)
        } else {
            callTimeTextView.visibility = View.GONE
        }

        callTypeTextView.text = (if (recentCallEntry.getLastCallHadVideo()) R.string.video_call else R.string.audio_call).stringFromRes()

        val associatedContact = recentCallEntry.getAssociatedContact()
        val photo = recentCallEntry.getPhoto()


        var onlineState = OnlineStateManager.OnlineState.OFFLINE

        // To get online status we take contact sip number if it's present
        // If number comes from SIP field (when calling to SIP number) - we take number
        var sipDisplayname = recentCallEntry.getLastCallSipDisplayName()
        if (sipDisplayname == null)
            sipDisplayname = ""

        // The online-state key is chosen here. When a SIP display name exists, the last called
        // number is used with every '+' removed, so "+4912" becomes "4912". Otherwise the linked
        // contact's non-empty SIP number is used. If neither applies, the state stays OFFLINE.
        if (sipDisplayname.isNotEmpty()) {
            var calledNumber = recentCallEntry.getLastCalledNumber() ?: ""
            calledNumber = calledNumber.replace("+", "")
            onlineState = OnlineStateManager.getOnlineStateFor(calledNumber)
        } else {
            if (associatedContact != null && (associatedContact.sipNumber ?: "").isNotEmpty()) {
                onlineState = OnlineStateManager.getOnlineStateFor(associatedContact.sipNumber!!)
            }
        }

        OnlineStateManager.manageView(onlineState, mainView.avatarHolder.onlineStatusView)

        // The name given for the avatar includes any stack-count suffix.
        photoManagementTool.managePhotoFor(photo, "", displayNameFinal ?: "", avatarImageView, initialsTextView, avatarBackgroundView)


        // Highlighting runs only for a non-empty query. The match is tested against the contact's
        // stored lowercase name when a contact is linked, and otherwise against the lowercased
        // shown name.
        if (!TextUtils.isEmpty(searchMatch)) {
            var displayNameLowercase = ""

            if (associatedContact != null) {
                displayNameLowercase = associatedContact.displayNameLowercase ?: ""
            } else if (displayNameFinal != null) {
                displayNameLowercase = displayNameFinal.toLowerCase()
            }

            if (displayNameLowercase != null && !displayNameLowercase.isEmpty()) {
                // makeColoredString searches the shown name again. If the match came only from the
                // contact's stored name and is absent from the shown name, its index is -1 and no
                // span is applied. Example: query "off" with "Office (2)" gives index 0 and end 3,
                // so "Off" is coloured.
                if (displayNameLowercase.contains(searchMatch!!)) {
                    // The highlighted text keeps the stack count suffix.
                    nameTextView.text = makeColoredString(displayNameFinal ?: "", searchMatch!!)
                }
            }
        }

        // These values are captured now, so the click closures act on this row's entry rather than
        // re-reading by position when tapped.
        val lastCalledNumber = recentCallEntry.getLastCalledNumber()
        val lastCalledDisplayNumber = recentCallEntry.getLastCalledDisplayNumber()
        val lastCallSipDisplayName = recentCallEntry.getLastCallSipDisplayName()
        val contactId = if (associatedContact == null) -1L else associatedContact.contactId


        // The listeners are replaced on every bind, so a recycled cell never fires for its
        // previous row. A click passes decideVideo as false.
        mainView.rightButton.setOnClickListener {
            if (onCallsCliclListener == null) {
                return@setOnClickListener
            }

            Logger.d(TAG, "on recent call dial click")
            onCallsCliclListener.onRecentCallQuickDialClick(lastCalledNumber, lastCalledDisplayNumber, lastCallSipDisplayName, contactId, false)
        }

        // A long click passes decideVideo as true. It always consumes the event, even when there
        // is no callback.
        mainView.rightButton.setOnLongClickListener {
            if (onCallsCliclListener == null) {
                return@setOnLongClickListener true
            }

            Logger.d(TAG, "on recent call dial click")
            onCallsCliclListener.onRecentCallQuickDialClick(lastCalledNumber, lastCalledDisplayNumber, lastCallSipDisplayName, contactId, true)

            true
        }

        // Handle group selections
        groupSelectionsManager.manageCheckboxOn(position, mainView.checkboxHelper)


        return mainView
    }

    /**
     * Lowercases only the source, so searchString is expected to be lowercase already. The colour
     * span covers the first occurrence, from index up to but not including endIndex.
     */
    private fun makeColoredString(strSource: String, searchString: String): SpannableString {
        val source = strSource
        val targetString = searchString

        val source_lower = source.toLowerCase()
        val index = source_lower.indexOf(targetString)
        val endIndex = index + targetString.length

        val spannable: Spannable = SpannableString(source)
        val spanText = SpannableString(spannable)

        // Initialize a new ForegroundColorSpan with the specified color
        //  alpha value (A) is set to be 0xa0 in the first parameter
        if (index >= 0 && index <= endIndex) {
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#a0A13EA7"))

            // Apply the foreground color span to the matched range
            spanText.setSpan(
                    foregroundColorSpan, index, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        }

        return spanText
    }

    /**
     * Receives the dialled number, the display number, the SIP display name and the contact id,
     * which is -1 when no contact is linked. decideVideo is true only for a long click.
     */
    interface OnRecentCallsQuickDialClicklListener {
        fun onRecentCallQuickDialClick(number: String?, displayNumber: String?, sipDisplayName: String?, contactId: Long, decideVideo: Boolean)
    }

    companion object {
        /**
         * Tag used for Logger output from the click handlers.
         */
        private val TAG = RecentCallsAdapter::class.java.simpleName
    }
}
