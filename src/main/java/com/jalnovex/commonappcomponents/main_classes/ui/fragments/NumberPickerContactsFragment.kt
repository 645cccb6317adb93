/*
 * Lets the user pick a phone number either from the contacts list or by typing digits into the
 * toolbar search, and hands the result to the base class's listener or to handleContactClick.
 * onViewCreated wires the parts together: ContactsAdapter feeds the list, SearchController drives
 * the search bar, and the search text callback shows or hides the call-number row. The floating
 * button replaces this screen with another picker built by create, inside the container that holds
 * this fragment's view. Call state changes reach this fragment and are passed on to the dialpad
 * fragment when it is present.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jalnovex.commonappcomponents.main_classes.constants.Anims
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ContactsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseNumberPickingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchMatchSetter
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.number_picker_contacts.NumberPickerContactsView
import com.jalnovex.commonappcomponents.main_classes.utils.FragmentsOpenHelper

class NumberPickerContactsFragment : BaseNumberPickingFragment(),
        ContactsAdapter.OnContactQuickDialClickListener, SearchingFragment {

    /**
     * Built in onViewCreated, and handed to SearchController as its only SearchMatchSetter.
     */
    private var contactsAdapter: ContactsAdapter? = null
    lateinit var mainView: NumberPickerContactsView

    /**
     * Full height in pixels of the call-number row; hideTvCallNumber animates between 0 and this
     * value.
     */
    private var startingCallNumberTvHeight = 0
    /**
     * Holds the state last asked for, not what is on screen: it is set as soon as an animation
     * starts.
     */
    private var isCallNumberHidden = false

    private var fragmentsOpenHelper: FragmentsOpenHelper? = null
    /**
     * Assigned in onViewCreated; the click handlers dereference it with !!, so they rely on that
     * having run first.
     */
    override var searchController: SearchController? = null


    val dialpadButton: FloatingActionButton
        get() = mainView.floatingActionButton

    val tvCallNumber: TextView
        get() = mainView!!.mainHolder.callNumberTextView


    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        mainView = NumberPickerContactsView(activity!!)
        baseMainView = mainView!!
        return mainView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contactsAdapter = ContactsAdapter(activity!!, contactsMode, rightButtonsMode, this)

        val supportFragmentManager = activity!!.supportFragmentManager
        // Container id is the id of this view's parent, or -1 when the parent is not a View;
        // FragmentsOpenHelper replaces fragments in it.
        val id = (view.parent as? View)?.id ?: -1
        fragmentsOpenHelper = FragmentsOpenHelper(supportFragmentManager, id)

        listView.adapter = contactsAdapter
        listView.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.adapter.getItem(position) as ContactsBookItem
            onContactQuickDialClick(item, false)
            // After a pick from the list, an open search is closed.
            if (searchController!!.isSearchOpen) {
                searchController!!.showSearch(false)
            }
        }

        searchController = SearchController(mainView.mainHolder.toolbarView, arrayOf<View?>(), arrayOf<SearchMatchSetter>(contactsAdapter!!))

        dialpadButton.setOnClickListener {
            // Keyboard and search are closed first, so the new fragment does not open on top of an
            // active search bar.
            this.fragmentsListener!!.hideSoftKeyboard()
            if (this.searchController!!.isSearchOpen) {
                this.searchController!!.showSearch(false)
                mainView.mainHolder.toolbarView.searchBar.clearFocus()
            }
            val newFragment = create(displayName, stateString, contactsMode, rightButtonsMode, viewsMode, true)
            fragmentsOpenHelper!!.replaceFragment(newFragment, true, false, false, Anims.slide_up, Anims.slide_down)
        }

        mainView.mainHolder.searchClickListener = {
            this.searchController!!.showSearch(true)
        }

        // Set before the callback and the first hide, so any later show grows the row to 50dp in
        // pixels.
        startingCallNumberTvHeight = 50.dpToPx()
        searchController?.onTextChangeCallback = {
            val text = searchController?.currentText ?: ""
            var isNumber = false
            try {
                // Parsing decides the case: "555" parses, so the row is shown with "555", while
                // "Ann", "12 34" or "" throw, so the row is hidden.
                text.toDouble()
                isNumber = true
            } catch (e: Exception) {
            }
            if (isNumber) {
                hideTvCallNumber(false, true)
                tvCallNumber.text = text
            } else {
                hideTvCallNumber(true, true)
            }
        }
        // Starts hidden without animation and records the hidden state, so the first numeric text
        // animates the row in.
        hideTvCallNumber(true, false)


        tvCallNumber.setOnClickListener {
            // The raw search text is passed as both the number and the display name, with -1 as
            // the contact id.
            val displayName = searchController?.currentText
            if (!displayName.isNullOrEmpty()) {
                listener?.onNumberPicked(displayName, displayName, -1L)
            }
        }
    }

    override fun onContactQuickDialClick(contactsBookItem: ContactsBookItem, decideVideo: Boolean) {
            if (contactsBookItem != null) {
                handleContactClick(contactsBookItem, searchController)
            }
    }

    override fun onStateChanged(callState: CallModel.State?, callStateString: String?) {
        super.onStateChanged(callState, callStateString)
        // The dialpad fragment is looked up by its class name as a tag; when none is found,
        // nothing is forwarded.
        val fragment = fragmentManager!!.findFragmentByTag(NumberPickerDialpadFragment::class.java.name) as BaseNumberPickingFragment?
        fragment?.onStateChanged(callState, callStateString)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val currentActivity = activity
        // The floating button is shown again only when the host is MainActivity.
        if (currentActivity is MainActivity) {
            currentActivity.showFab()
        }
    }

    private fun hideTvCallNumber(hide: Boolean, animate: Boolean) {
        if (animate) {
            // Only a change of the wanted state animates, so each text change does not restart a
            // running animation, and a hide started during a running show still runs and ends last.
            if (hide == isCallNumberHidden) return
            // A hide runs from the full height down to 0, and a show runs from 0 up to it.
            val anim = ValueAnimator.ofInt(if (hide) startingCallNumberTvHeight else 0, if (hide) 0 else startingCallNumberTvHeight)
            anim.duration = 300
            anim.addUpdateListener { valueAnimator ->
                val layoutParams = tvCallNumber.layoutParams
                // If the view has no layout params, the height step is skipped but the params are
                // still set back.
                layoutParams?.height = valueAnimator.animatedValue as Int
                tvCallNumber.layoutParams = layoutParams
            }
            anim.start()

            // Opacity fades over the same 300 ms as the height, so the two animations end
            // together.
            val alphaAnim = ValueAnimator.ofFloat(if (hide) 1F else 0F, if (hide) 0F else 1F)
            alphaAnim.duration = 300
            alphaAnim.addUpdateListener { valueAnimator -> tvCallNumber.alpha = valueAnimator.animatedValue as Float }
            alphaAnim.start()

        } else {
            val layoutParams = tvCallNumber.layoutParams
            // The non-animated path jumps straight to the end state.
            layoutParams?.height = if (hide) 0 else startingCallNumberTvHeight
            tvCallNumber.layoutParams = layoutParams

            tvCallNumber.alpha = if (hide) 0F else 1F
        }
        isCallNumberHidden = hide
    }
}
