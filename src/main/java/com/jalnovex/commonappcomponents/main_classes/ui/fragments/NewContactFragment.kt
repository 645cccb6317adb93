/*
 * Dialer screen for a number that is not yet a contact. Each change to the dialer text filters the
 * contact list by those digits, hides any shown call cost and, after a one-second delay, asks the
 * host for that number's rate; `displayCostForNumber` then fades the cost label in only if the
 * dialer still shows that number. The user can call the dialed number, paste a number from the
 * clipboard, open a contact, or start the system's add-contact screen with the number filled in.
 * The fragment registers with `OnlineStateManager` in `createView`, removes itself in `onDestroy`,
 * and refreshes the list whenever the online state changes.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CheckRateTask
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.OnlineStateManager
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.VideoCallMode
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ContactsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.SearchByPhoneListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseAppBrowseFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.DisplayCallCostFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer.DialerView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.new_contact.NewContactView
import com.jalnovex.commonappcomponents.main_classes.utils.PhoneNumberUtils

class NewContactFragment : BaseAppBrowseFragment(), DisplayCallCostFragment, DialerView.DialerListener,
    SearchByPhoneListAdapter.OnQuickDialClickListener, OnlineStateManager.OnlineStateProtocol {

    var mAllowBackPressed: Boolean = false

    /**
     * True from the moment the fade-in starts until a fade-out starts, so a dialer change only
     * starts a fade-out when the label is showing or fading in.
     */
    private var mCallCostVisible: Boolean = false

    /**
     * These getters read `mainView` on every access, so they can only be used after `createView`
     * has assigned it.
     */
    private val mLvExistingContactsByPhoneNumber: ListView
        get() = mainView.listView
    /**
     * Looked up in the toolbar's view map on every access; the cast throws if that entry is
     * missing or is not a `TextView`.
     */
    private val mTvCallCost: TextView
        get() = mainView.toolbar.viewsMap["123"] as TextView
    private val mDialer: DialerView
        get() = mainView.dialer

    private var mAdapter: SearchByPhoneListAdapter? = null
    private var mAlertDialog: AlertDialog? = null
    private lateinit var mainView: NewContactView

    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        mainView = NewContactView(requireActivity())
        // The check keeps the fragment from being registered twice if its view is created again;
        // the matching removal is in `onDestroy`, not `onDestroyView`.
        if (!OnlineStateManager.callbacks.contains(this)) OnlineStateManager.callbacks.add(this)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mDialer.listener = this

        mAllowBackPressed = false

        // The tapped row's contact id opens the callee screen; the other two arguments are passed
        // as null.
        mLvExistingContactsByPhoneNumber.setOnItemClickListener { adapterView, _, position, _ ->
            val contactsBookItem = adapterView.adapter.getItem(position) as ContactsBookItem
            fragmentsListener!!.openCalleeFragment(null, null, contactsBookItem.contactId)
        }

        val items = ContactsRealm.instance.contacts

        // The adapter gets every stored contact; narrowing to matches happens through its
        // `searchMatch`, which `onDialerNumberChanged` sets.
        mAdapter = SearchByPhoneListAdapter(items, requireActivity(), this, ContactsAdapter.RightButtonsMode.NONE)
        mLvExistingContactsByPhoneNumber.adapter = mAdapter

        // Skipped while the activity is finishing or destroyed. If no installed app handles the
        // insert intent, the exception is swallowed and nothing happens.
        mainView.addContactClickListener = {
            if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                val numberText = mDialer.currentText
                val i = Intent(android.content.Intent.ACTION_INSERT)
                i.type = ContactsContract.Contacts.CONTENT_TYPE
                i.putExtra(ContactsContract.Intents.Insert.PHONE, numberText)
                try {
                    startActivityForResult(i, NEW_CONTACT_REQUEST_CODE)
                } catch (e: ActivityNotFoundException) {
                    // no Activity to handle this kind of intent
                }
            }
        }

        mainView.blackClickListener = {
            requireActivity().onBackPressed()
        }
    }

    /**
     * Plus signs are stripped only for matching. For "+4412", the adapter searches "4412", but the
     * delayed rate lookup keeps "+4412" because it is compared with the raw dialer text.
     * `mAdapter` must already be set by `onViewCreated`.
     */
    override fun onDialerNumberChanged(newNumber: String) {
        val newNumberFixed: String
        if (newNumber.contains("+")) {
            newNumberFixed = newNumber.replace(Regex("\\+"), "")
        } else {
            newNumberFixed = newNumber
        }
        mAdapter!!.searchMatch = newNumberFixed
        val length = newNumberFixed.length

        if (mCallCostVisible) {
            animateCallCostDisappearance()
        }

        // An empty number hides the list and schedules no lookup. Otherwise every change posts a
        // lookup, and only the one whose number still equals the dialer text when it runs does
        // anything, which turns rapid typing into a single request.
        if (length == 0) {
            mLvExistingContactsByPhoneNumber.visibility = ListView.INVISIBLE
        } else {
            mLvExistingContactsByPhoneNumber.visibility = ListView.VISIBLE
            C.appHandler!!.postDelayed(RequestCallCostRunnable(newNumber), 1000)
        }
    }

    /**
     * Ignored for an empty number or a dying activity. The number is passed as both the number and
     * the display text, with no name and a contact id of -1.
     */
    override fun onDialerCallPressed(number: String) {
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed && number.length > 0) {
            fragmentsListener!!.onUserCallEnvoked(number, number, "", -1L)
        }
    }

    /**
     * Same checks as a normal call, but the call is started with `VideoCallMode.DECIDE_VIDEO` and
     * the extra flag set to true.
     */
    override fun onDialerCallLongPressed(number: String) {
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed && number.length > 0) {
            fragmentsListener!!.onUserCallEnvoked(number, number, "", -1L, VideoCallMode.DECIDE_VIDEO, true)
        }
    }

    /**
     * Offers a paste action only when the first clipboard item still has characters left after
     * `removeRedundantCharacters`. The action sets the dialer text and then calls
     * `onDialerNumberChanged` with the cleaned number.
     */
    override fun onDialerTappedOnText() {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.primaryClip != null) {
            val extractedPhoneField = clipboard.primaryClip!!.getItemAt(0).coerceToText(activity).toString()
            if (!TextUtils.isEmpty(extractedPhoneField)) {
                val phoneNumberAfterCheck = PhoneNumberUtils.removeRedundantCharacters(extractedPhoneField)
                if (phoneNumberAfterCheck.isNotEmpty()) {
                    AlertDialogController(requireActivity(), actions = arrayOf(
                        AlertDialogController.AlertAction(R.string.paste.stringFromRes(), action = {
                            mDialer.inputText.setText(phoneNumberAfterCheck)
                            onDialerNumberChanged(phoneNumberAfterCheck)
                        }))).show()
                }
            }
        }
    }

    /**
     * Listener for quick dial selection
     * @param number phone number string
     * @param displayNumber number to be displayed
     * @param contactId contact id to be used
     */
    override fun onQuickDialClick(number: String?, displayNumber: String?, contactId: Long) {
        // Null numbers become empty strings before the call is started.
        fragmentsListener!!.onUserCallEnvoked(number ?: "", displayNumber ?: "", "", contactId)
    }

    override fun displayCostForNumber(number: String?, rate: CheckRateTask.RateResponseEntity?) {
        // The rate is ignored unless the dialer still shows the same number, so a late reply for
        // earlier input cannot show a wrong cost. The text reads country, rate and currency, then
        // the per-minute string, for example "X - 0.02 USD/min".
        if (number != null && rate != null) {
            val currentSetText = mDialer.currentText
            if (currentSetText == number) {
                val formatString = "%s - %s %s/%s"
                val textToBeShown =
                    String.format(formatString, rate.country, rate.rate, rate.currency, R.string.call_cost_min.stringFromRes())

                mTvCallCost.text = textToBeShown

                animateCallCostAppearence()
            }
        }
    }

    /**
     * The flag is set before the animation starts. `animate()` returns the view's shared animator,
     * so this listener replaces the one set by the fade-out.
     */
    private fun animateCallCostAppearence() {
        mCallCostVisible = true
        mTvCallCost.alpha = 0f
        mTvCallCost.visibility = View.VISIBLE
        mTvCallCost.animate().alpha(1f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mTvCallCost.alpha = 1f
            }
        })
    }

    /**
     * After the 300 ms fade the label is made `INVISIBLE`, so it keeps its layout space.
     */
    private fun animateCallCostDisappearance() {
        mCallCostVisible = false
        mTvCallCost.alpha = 1f
        mTvCallCost.animate().alpha(0f).setDuration(300).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mTvCallCost.visibility = View.INVISIBLE
            }
        })
    }

    override fun onDialerClosePressed() {
        // Ignore
    }

    /**
     * When this view goes away, the main activity's floating button is shown again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (activity is MainActivity) {
            (activity as MainActivity?)!!.showFab()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the list on resume so that online states which changed while paused are shown.
        onlineStateManagerStatesChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        OnlineStateManager.callbacks.remove(this)
    }

    override fun onlineStateManagerStatesChanged() {
        // Changes are ignored while the fragment is in the background; `onResume` catches up. Only
        // a `BaseAdapter` can be told to redraw.
        if (!inBackground) {
            val adapter = mainView.listView.adapter
            if (adapter is BaseAdapter) {
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Holds the number from the moment it was posted and checks it against the dialer text when it
     * runs, one second later.
     */
    private inner class RequestCallCostRunnable constructor(var number: String) : Runnable {
        override fun run() {
            if (mDialer.currentText == number) {
                fragmentsListener!!.fetchRateFor(number)
            }
        }
    }

    companion object {
        /**
         * Request code for the add-contact intent started from the add-contact listener.
         */
        private const val NEW_CONTACT_REQUEST_CODE = 15
    }

}
