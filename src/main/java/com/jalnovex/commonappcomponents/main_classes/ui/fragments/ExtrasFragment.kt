/*
 * Shows a list of extra service options (free minutes, SMS packages, local numbers) and sends each
 * tap to the matching fragmentsListener callback. Mobile data is added only when the device
 * supports eSIM, and credit limit only while UserStore allows payments. The options list is one
 * mutable list shared with ProfileOptionsAdapter; each change re-sorts it by itemNumber where
 * needed and tells the adapter to redraw. managePaymentsAllowed touches listAdapter, so it must
 * not run before onViewCreated has created the adapter.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ProfileOptionsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.UserProfileFragment.OptionsItemData
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseAppBrowseFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.extras.ExtrasView
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class ExtrasFragment : BaseAppBrowseFragment() {
    /**
     * These three options are always present. This same list instance is given to the adapter, so
     * the adapter only shows changes to it after notifyDataSetChanged.
     */
    private val options = mutableListOf(
            OptionsItemData(R.string.free_minutes.stringFromRes(), Images.icon_calls_active, UserProfileFragment.Option.FREE_MINUTES),
            OptionsItemData(R.string.sms_packages.stringFromRes(), Images.ic_sms_main, UserProfileFragment.Option.SMS),
            OptionsItemData(R.string.local_numbers.stringFromRes(), Images.local_numbers_icon, UserProfileFragment.Option.LOCAL_NUMBERS)
    )
    /**
     * Conditional options are kept as fields so the same instances can be checked with contains
     * and later removed. This stops repeated calls from adding duplicates.
     */
    private val mobileDataOption = OptionsItemData(R.string.mobile_data.stringFromRes(), Images.ic_data_main, UserProfileFragment.Option.DATA)
    private val creditLimitOption = OptionsItemData(R.string.credit_limit.stringFromRes(), Images.ic_money_main, UserProfileFragment.Option.CREDIT_LIMIT)

    private lateinit var mainView: ExtrasView
    private lateinit var listAdapter: ProfileOptionsAdapter

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        mainView = ExtrasView(requireActivity())

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainView.onBackClickListener = {
            requireActivity().onBackPressed()
        }

        // Any later mutation of options must be followed by notifyDataSetChanged so the list view
        // matches the adapter's data.
        listAdapter = ProfileOptionsAdapter(options, null)
        mainView.optionsListView.adapter = listAdapter

        // This call must come after listAdapter is assigned, because it writes to the lateinit
        // adapter. Calling it earlier throws UninitializedPropertyAccessException.
        managePaymentsAllowed()

        // The fragment instance, and its options list, can outlive its view, so the contains check
        // prevents a second mobile data entry when the view is recreated.
        if (Utils.esimSupported(requireActivity()) && !options.contains(mobileDataOption)) {
            options.add(mobileDataOption)
            // Appending puts the new option last, so sorting by itemNumber moves it into its fixed
            // place among the others.
            options.sortBy { it.optionType.itemNumber }
            listAdapter.options = options
            listAdapter.notifyDataSetChanged()
        }

        mainView.optionsListView.setOnItemClickListener { _, _, position, _ ->
            val optionData = listAdapter.options[position]
            when (optionData.optionType) {
                UserProfileFragment.Option.SMS -> {
                    // The !! throws if no listener is attached when a row is tapped.
                    fragmentsListener!!.onUserSmsPlansEnvoked()
                }
                UserProfileFragment.Option.FREE_MINUTES -> {
                    fragmentsListener!!.onUserFreeMinutesEnvoked()
                }
                UserProfileFragment.Option.LOCAL_NUMBERS -> {
                    fragmentsListener!!.onAddonsEnvoked()
                }
                UserProfileFragment.Option.CREDIT_LIMIT -> {
                    fragmentsListener!!.onUserCreditLimitEnvoked()
                }
                UserProfileFragment.Option.DATA -> {
                    fragmentsListener!!.onUserMobileDataEnvoked()
                }
                else -> {}
            }
        }
    }

    /**
     * This method is public and can be called again to match a changed paymentsAllowed flag.
     * Adding re-sorts the list; removing needs no sort because removal keeps the remaining order.
     */
    fun managePaymentsAllowed() {
        val paymentsAllowed = UserStore.instance.paymentsAllowed
        if (paymentsAllowed && !options.contains(creditLimitOption)) {
            options.add(creditLimitOption)
            options.sortBy { it.optionType.itemNumber }
            listAdapter.options = options
            listAdapter.notifyDataSetChanged()
        } else if (!paymentsAllowed && options.contains(creditLimitOption)) {
            options.remove(creditLimitOption)
            listAdapter.options = options
            listAdapter.notifyDataSetChanged()
        }
    }

}
