/*
 * Serves as the base for screens that pick a phone number while a call is in progress. create()
 * stores the caller name, call state text and display modes in the arguments, and onViewCreated
 * reads them back to fill or hide the status stripe. The class also listens to call state changes:
 * each change rewrites the stripe as "name | state" and turns it red on hang-up. A chosen number
 * goes to the hosting activity through OnNumberPickedListener. Subclasses must assign the lateinit
 * baseMainView before this class's onViewCreated runs, because the stripe, list and back button
 * are all reached through it.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.jalnovex.commonappcomponents.main_classes.calls.InCallController
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ContactsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.ChooseNumberDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.NumberPickerContactsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.NumberPickerDialpadFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.number_picker_contacts.BaseNumberPickerViewProtocol

abstract class BaseNumberPickingFragment : BaseAppBrowseFragment(), InCallController.InCallControllerListener {

    /**
     * BASIC hides the status stripe; ALL leaves it visible.
     */
    enum class ViewsMode {
        ALL, BASIC
    }

    lateinit var baseMainView: BaseNumberPickerViewProtocol

    /**
     * tvStatus and listView read baseMainView on every access, so touching either before it is set
     * throws UninitializedPropertyAccessException.
     */
    val tvStatus: TextView
        get() = baseMainView.stripeTextView
    val listView: ListView
        get() = baseMainView.listView

    protected var displayName: String? = null
    protected var stateString: String? = null
    protected var contactsMode: ContactsRealm.ContactsMode? = null
    protected var viewsMode: ViewsMode? = null
    protected var rightButtonsMode: ContactsAdapter.RightButtonsMode? = null
    protected var listener: OnNumberPickedListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        // The hosting activity must implement OnNumberPickedListener, or the fragment fails with a
        // RuntimeException here.
        if (activity !is OnNumberPickedListener) {
            throw RuntimeException("$activity must implement OnNumberPickedListener")
        }
        listener = activity as OnNumberPickedListener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        baseMainView.backClickListener = {
            activity!!.onBackPressed()
        }
        // Without arguments every field stays null and the stripe keeps its layout text.
        arguments?.apply {
            displayName = getString(DISPLAY_NAME)
            stateString = getString(STATE)
            contactsMode = getSerializable(CONTACTS_MODE) as ContactsRealm.ContactsMode?
            viewsMode = getSerializable(VIEWS_MODE) as ViewsMode?
            rightButtonsMode = getSerializable(RIGHT_BUTTONS_MODE) as ContactsAdapter.RightButtonsMode?

            if (!TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(stateString)) {
                updateStatusInfo()
            }
            if (viewsMode == ViewsMode.BASIC) {
                hideStatus()
            }
        }
    }

    interface OnNumberPickedListener {
        fun onNumberPicked(number: String?, displayNumber: String?, contactId: Long)
    }

    fun updateStatusInfo()
    {
        // A displayName of "Support" and a state of "Calling" yield "Support | Calling"; a null
        // part is formatted as the text "null".
        val statusInfo = String.format("%s | %s", displayName, stateString)
        tvStatus.text = statusInfo
    }

    protected fun hideStatus() {
        this.tvStatus.visibility = View.GONE
    }

    fun updateColorToRed()
    {
        val red1 = Colors.red1
        tvStatus.setBackgroundColor(red1.colorFromRes(activity!!))
    }

    override fun onStateChanged(callState: CallModel.State?, callStateString: String?) {
        // Each state change replaces the stored state text, so the stripe always shows the latest
        // one.
        stateString = callStateString
        updateStatusInfo()
        if (callState == CallModel.State.HANGED_UP) {
            // Nothing here resets the stripe colour, so it stays red once the call has hung up.
            updateColorToRed()
        }
    }

    protected fun handleContactClick(contactsBookItem: ContactsBookItem, searchController: SearchController?) {
        // A contact with null phones, or with an empty list, picks nothing.
        val list = contactsBookItem.phones ?: return
        val contactId = contactsBookItem.contactId
        // A single number is picked right away and the search UI is closed; the dialog path leaves
        // search as it is.
        if (list.size == 1) {
            if (searchController != null) {
                searchController.showSearch(false)
            }
            val phone = list[0]
            listener!!.onNumberPicked(phone.number, phone.getDisplayNumber(), contactId)
        }
        else if (list.size > 1) {
            val size = list.size
            // The dialog labels follow the order of the phones list, so the chosen index maps
            // straight back into the list.
            val phoneNumbers = arrayOfNulls<String>(size)
            for (i in 0..size - 1) {
                phoneNumbers[i] = list[i].getDisplayNumber()
            }
            // Several numbers: let the user choose one
            val controller = ChooseNumberDialogController(activity!!, phoneNumbers.map { it ?: "" }.toTypedArray(), object : (Int) -> Unit {
                override fun invoke(option: Int) {
                    val phone = list[option]
                    if (listener != null) {
                        listener!!.onNumberPicked(phone.number, phone.getDisplayNumber(), contactId)
                    }
                }
            })

            controller.show()
        }
    }

    companion object {

        val TAG = BaseNumberPickingFragment::class.java.name

        private val DISPLAY_NAME = "display-name"
        private val STATE = "state"
        private val CONTACTS_MODE = "contacts-mode"
        private val VIEWS_MODE = "views-mode"
        private val RIGHT_BUTTONS_MODE = "right-buttons-mode"

        fun create(displayName: String?,
                   callState: String?,
                   contactsMode: ContactsRealm.ContactsMode?,
                   rightButtonsMode: ContactsAdapter.RightButtonsMode?,
                   viewsMode: ViewsMode?,
                   dialpad: Boolean): BaseNumberPickingFragment
        {
            // The dialpad flag only chooses which subclass is built; both get the same argument
            // keys.
            val fragment = if (dialpad) NumberPickerDialpadFragment() else NumberPickerContactsFragment()
            val args = Bundle()
            args.apply {
                putString(DISPLAY_NAME, displayName)
                putString(STATE, callState)
                putSerializable(CONTACTS_MODE, contactsMode)
                putSerializable(VIEWS_MODE, viewsMode)
                putSerializable(RIGHT_BUTTONS_MODE, rightButtonsMode)
            }
            fragment.arguments = args
            return fragment

        }
    }

}
