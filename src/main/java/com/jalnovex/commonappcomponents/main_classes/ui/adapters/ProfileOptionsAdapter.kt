/*
 * Binds profile option rows into ProfileOptionCell views. RECEIVE_CALLS and RECORD_CALLS rows show
 * a switch whose state is read from UserStore and whose changes go to switchListener together with
 * the option. A VOICEMAIL row shows the unread voicemail count from BadjesManager when it is above
 * zero, and every other row hides both the switch and the count. options is a var, so the caller
 * may replace it and then ask the list to redraw.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.jalnovex.commonappcomponents.main_classes.managers.BadjesManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.UserProfileFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ProfileOptionCell

class ProfileOptionsAdapter(
    var options: List<UserProfileFragment.OptionsItemData>,
    val switchListener: ((Boolean, UserProfileFragment.Option) -> Unit)?
) : BaseAdapter() {

    override fun getCount(): Int {
        return options.size
    }

    override fun getItem(position: Int): Any? {
        return options.get(position)
    }

    /**
     * The id is just the position, so ids change when options is replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused only when it is already a ProfileOptionCell; otherwise a new
        // cell is created.
        val cell: ProfileOptionCell = (convertView as? ProfileOptionCell)
                ?: ProfileOptionCell(parent.context)

        val iconImageView = cell.iconImageView
        val textTextView = cell.textTextView
        val switcher = cell.switcher
        val vmCountTextView = cell.vmCountTextView

        val optionData = options[position]
        if (optionData.optionType === UserProfileFragment.Option.RECEIVE_CALLS || optionData.optionType === UserProfileFragment.Option.RECORD_CALLS) {
            switcher.visibility = View.VISIBLE
            vmCountTextView.visibility = View.GONE
            switcher.isFocusable = false
            switcher.isClickable = true
            // The old listener is removed before isChecked is set, so binding a recycled cell does
            // not report a change the user never made.
            switcher.setOnCheckedChangeListener(null)
            if (optionData.optionType === UserProfileFragment.Option.RECEIVE_CALLS)
                switcher.isChecked = UserStore.instance.receiveCalls
            else if (optionData.optionType === UserProfileFragment.Option.RECORD_CALLS)
                switcher.isChecked = UserStore.instance.recordCalls
            // The lambda captures this row's option, so the callback names the right setting even
            // after the cell is recycled.
            switcher.setOnCheckedChangeListener { compoundButton, b -> switchListener?.invoke(b, optionData.optionType) }
        } else {
            // Example: a count of 0 hides the badge, and a count of 3 shows "3".
            if (optionData.optionType === UserProfileFragment.Option.VOICEMAIL && BadjesManager.instance.lastUnreadVoicemailCount > 0) {
                vmCountTextView.visibility = View.VISIBLE
                vmCountTextView.text = BadjesManager.instance.lastUnreadVoicemailCount.toString()
            } else {
                vmCountTextView.visibility = View.GONE
            }
            switcher.visibility = View.GONE
            // The listener is removed so a former switch row, reused here, stops sending changes.
            switcher.setOnCheckedChangeListener(null)
            switcher.isFocusable = false
            switcher.isClickable = false
        }

        iconImageView.setImageResource(optionData.iconRes)
        textTextView.text = optionData.text

        return cell
    }
}
