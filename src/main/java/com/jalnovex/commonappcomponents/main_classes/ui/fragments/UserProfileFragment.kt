/*
 * Shows the signed-in user's profile screen: the header displays numbers, name and avatar, the
 * payments area shows the last-checked balance figures, and a list of options sits below. All
 * values are read from the UserStore singleton. createView must build mainView first, because
 * every view getter below goes through it. onViewCreated then builds the option rows and wires two
 * separate listeners: a toggle callback that changes settings, and a row-tap listener that opens
 * other screens through fragmentsListener. onResume refreshes the balance, name and avatar each
 * time the screen returns.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.BadjesChangeEvent
import com.jalnovex.commonappcomponents.main_classes.managers.UserAvatarManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ProfileOptionsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController.AlertAction
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.UpdateUserDataFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.profile.ProfileView
import com.jalnovex.commonappcomponents.main_classes.utils.MwiReceiveManager

/**
 * Overrides the update hooks of UpdateUserDataFragment (balance, display name, avatar), so the
 * base class can push fresh user data into this screen.
 */
class UserProfileFragment : UpdateUserDataFragment() {

    companion object {
        private val TAG = UserProfileFragment::class.java.simpleName
    }

    /**
     * Assigned only in createView; reading it, or any getter below, before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainView: ProfileView
    /**
     * Set in onViewCreated; the record-calls cancel action also uses it to rebind the rows.
     */
    private lateinit var listAdapter: ProfileOptionsAdapter

    /**
     * Stays null until onViewCreated builds it; updateAvatar dereferences it with !!, which works
     * from onResume because onViewCreated runs earlier in the lifecycle.
     */
    private var userAvatarManager: UserAvatarManager? = null


    /**
     * itemNumber is not the ordinal: 2 is skipped and FREE_MINUTES comes after SMS, so for example
     * FREE_MINUTES has ordinal 11 but itemNumber 10.
     */
    enum class Option (val itemNumber: Int) {
        RECEIVE_CALLS(0),
        RECORD_CALLS(1),
        EXTRAS(3),
        VOICEMAIL(4),
        SUPPORT(5),
        FAQ(6),
        SHARE(7),
        GO_TO_SITE(8),
        CREDIT_LIMIT(9),
        SMS(11),
        DATA(12),
        FREE_MINUTES(10),
        LOCAL_NUMBERS(13),
        PROVISIONING(14)
    }

    private val extrasOption = OptionsItemData(R.string.extras.stringFromRes(), Images.ic_plus, Option.EXTRAS)


    /**
     * One list row: its label, its drawable, and the Option both listeners branch on.
     */
    class OptionsItemData (var text: String, @DrawableRes var iconRes: Int, var optionType: Option)

    /**
     * Each getter looks up the child again through mainView on every access, so it always refers
     * to the current view tree.
     */
    private val tvCallerFullName: TextView get() { return mainView.topItemsHolder.nameTextView }
    private val tvCallerFirstNumber: TextView get() { return mainView.topItemsHolder.number1Holder.numberTextView }
    private val tvCallerSecondNumber: TextView get() { return mainView.topItemsHolder.number2Holder.numberTextView }
    private val ivCallerAvatar get() = mainView.topItemsHolder.avatarHolder.avatarImageView
    private val ivFacePlaceholder get() = mainView.topItemsHolder.avatarHolder.placeholderImageView
    private val listViewOptions get() = mainView.listView
    private val tvCreditLimit get() = mainView.paymentsInfoHolder.creditLimitInfo.tvValue
    private val tvFreeMinutes get() = mainView.paymentsInfoHolder.freeMinutesInfo.tvValue
    private val tvSmsPlan get() = mainView.paymentsInfoHolder.smsInfo.tvValue
    private val imageLoadProgressBar get() = mainView.topItemsHolder.avatarHolder.progressbar
    private val validatedNumberHolder: View get() = mainView.topItemsHolder.number2Holder

    /**
     * Builds the whole screen in code; inflater and container are not used.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        val context = requireActivity()
        mainView = ProfileView(context)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! throws if fragmentsListener is null, for example after onDestroy has cleared it.
        mainView.editButtonClickListener = {
            fragmentsListener!!.openEditProfileFragment()
        }

        // Placeholder text until updateBalance writes lastCheckedMobileData, which onResume does.
        mainView.paymentsInfoHolder.dataInfo.tvValue.text = "0.0"

        // List order sets display order only; both listeners branch on optionType rather than on
        // position, so reordering rows needs no other change.
        val datas: MutableList<OptionsItemData> = mutableListOf(
            OptionsItemData(R.string.receive_calls.stringFromRes(), Images.icon_calls_active, Option.RECEIVE_CALLS),
            OptionsItemData(R.string.record_calls.stringFromRes(), Images.ic_rec, Option.RECORD_CALLS),
            OptionsItemData(R.string.extras.stringFromRes(), Images.ic_plus, Option.EXTRAS),
            OptionsItemData(R.string.voicemail.stringFromRes(), Images.ic_voicemail, Option.VOICEMAIL),
            OptionsItemData(R.string.support.stringFromRes(), Images.icon_support, Option.SUPPORT),
            OptionsItemData(R.string.learn_more.stringFromRes(), Images.ic_faq, Option.FAQ),
            OptionsItemData(R.string.provisioning_link.stringFromRes(), Images.ic_share_file, Option.PROVISIONING),
            OptionsItemData(R.string.share.stringFromRes(), Images.ic_share, Option.SHARE)
        )

        // Callback for a row's checked control, separate from row taps; only RECEIVE_CALLS and
        // RECORD_CALLS act, every other option does nothing.
        val clickListener: (isChecked: Boolean, optionType: Option) -> Unit = { isChecked, optionType ->
            when (optionType) {
                Option.RECEIVE_CALLS -> fragmentsListener!!.onUserReceiveCallsSettingEnvoked(isChecked)
                Option.RECORD_CALLS -> {
                    // Turning recording on requires confirming a disclaimer: recordCalls becomes
                    // true only in the OK action, and Cancel asks the adapter to rebind its rows
                    // so the switch can be redrawn.
                    if (isChecked) {//user wants to enable call recording
                        AlertDialogController(
                            requireActivity()
                            , R.string.disclaimer.stringFromRes()
                            , R.string.record_calls_disclaimer.stringFromRes()
                            , arrayOf(
                                AlertAction("OK", action = { UserStore.instance.recordCalls = true })
                            )
                            , AlertAction(R.string.cancel.stringFromRes(), textBold = true, action = { listAdapter.notifyDataSetChanged() })
                        ).show()
                    } else {
                        // Turning recording off applies at once, with no confirmation.
                        UserStore.instance.recordCalls = false
                    }
                }
                else -> {
                    //ignore
                }
            }
        }
        listAdapter = ProfileOptionsAdapter(datas, clickListener)
        listViewOptions.adapter = listAdapter

        // A tap resolves the row's Option through listAdapter.options[position] and opens the
        // matching screen or external activity.
        listViewOptions.onItemClickListener = AdapterView.OnItemClickListener { parent, clickedView, position, id ->
            val optionType = listAdapter.options[position].optionType
            when (optionType) {
                Option.RECEIVE_CALLS -> {
                    fragmentsListener!!.onUserCallForwardingEnvoked()
                }
                Option.RECORD_CALLS -> {
                    fragmentsListener!!.onUserCallRecordingsEnvoked()
                }
                Option.VOICEMAIL -> {
                    fragmentsListener!!.onUserVoicemailEnvoked()
                }
                Option.FAQ -> {
                    fragmentsListener!!.onUserFAQEnvoked()
                }
                Option.SUPPORT -> {
                    // Uses ?. so the tap does nothing when no listener is attached, unlike the !!
                    // branches.
                    fragmentsListener?.openSupportFragment()
                }
                Option.PROVISIONING -> {
                    fragmentsListener?.onUserProvisioningEnvoked()
                }
                Option.LOCAL_NUMBERS -> {
                    fragmentsListener!!.onAddonsEnvoked()
                }
                Option.EXTRAS -> {
                    fragmentsListener!!.openExtrasFragment()
                }
                Option.GO_TO_SITE -> {
                    // Opens the site URL in whatever activity handles ACTION_VIEW for it.
                    val url = Constants.websiteUrl
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                }
                Option.SHARE -> {
                    // Fills the invite_text format arguments in this order: app name, the user's
                    // SIP user, download link; the resource's placeholders must expect that order.
                    val shareText: String = java.lang.String.format(R.string.invite_text.stringFromRes(),
                            Constants.appName,
                            UserStore.instance.sipUser,
                            Constants.appLinkDownload)
                    val sendIntent = Intent()
                    sendIntent.setAction(Intent.ACTION_SEND)
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                    sendIntent.type = "text/plain"
                    // A null title still shows the system chooser, just without a heading.
                    startActivity(Intent.createChooser(sendIntent, null))
                }
                else -> {
                }
            }
        }
        val user: UserStore = UserStore.instance
        // The first number is always the SIP user; updateOwnNumber then shows or hides the second
        // one.
        tvCallerFirstNumber.text = user.sipUser
        updateOwnNumber()


        // Created only here because it needs the progress bar and image views that exist only
        // after createView.
        userAvatarManager = UserAvatarManager(requireActivity(), imageLoadProgressBar, ivCallerAvatar, ivFacePlaceholder)

        // Has an empty body, so this call changes nothing.
        managePaymentsAllowed()
    }

    /**
     * Rebinds the list so rows can redraw when badge counts change; the type check skips adapters
     * that are not a BaseAdapter.
     */
    fun onBadjesChangedEvent(event: BadjesChangeEvent) {
        val adapter: Adapter = listViewOptions.adapter
        if (adapter is BaseAdapter) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Copies cached last-checked values from UserStore into the payment fields; nothing is fetched
     * here.
     */
    override fun updateBalance() {
        val user: UserStore = UserStore.instance
        tvCreditLimit.text = user.lastCheckedBalance
        tvFreeMinutes.text = user.lastCheckedPlan
        tvSmsPlan.text = user.lastCheckedSmsPlan
        mainView.paymentsInfoHolder.dataInfo.tvValue.text =  user.lastCheckedMobileData
    }

    fun managePaymentsAllowed() {
    }

    /**
     * A null or empty ownNumber hides the whole second-number holder (GONE, so it takes no space);
     * otherwise the holder shows the number.
     */
    fun updateOwnNumber() {
        val ownNumber: String? = UserStore.instance.ownNumber
        if (TextUtils.isEmpty(ownNumber)) {
            validatedNumberHolder.setVisibility(View.GONE)
        } else {
            tvCallerSecondNumber.text = ownNumber
            validatedNumberHolder.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Refreshes only the name text; the numbers are set in onViewCreated and updateOwnNumber.
     */
    override fun updateDisplayName() {
        tvCallerFullName.text = UserStore.instance.displayName
    }

    /**
     * The avatar loading work goes to UserAvatarManager, which shares the views passed to it in
     * onViewCreated.
     */
    override fun updateAvatar() {
        userAvatarManager!!.updateAvatar()
    }


    /**
     * Reads the layout params, changes the height and assigns them back, because assigning them
     * back is what makes the view lay out again with the new height.
     */
    private fun setPaymentsInfoHeight(height: Int) {
        val lp = mainView.paymentsInfoHolder.layoutParams
        lp.height = height
        mainView.paymentsInfoHolder.layoutParams = lp
    }

    /**
     * Same rebind as the badge handler, for callers outside this class after the option state
     * changes.
     */
    fun updateOptionsList() {
        val adapter: Adapter = listViewOptions.adapter
        if (adapter is BaseAdapter) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Refreshes the balance, name and avatar on every return to the screen, since another screen
     * may have changed them meanwhile.
     */
    override fun onResume() {
        super.onResume()
        updateBalance()
        updateDisplayName()
        updateAvatar()
        // Registers SIP for a few seconds so the server's voicemail indicator (MWI) can arrive.
        MwiReceiveManager.profileScreenAppeared()
    }

    /**
     * Drops the listener reference; any later ?. calls then do nothing, and any later !! calls
     * throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.fragmentsListener = null
    }



}
