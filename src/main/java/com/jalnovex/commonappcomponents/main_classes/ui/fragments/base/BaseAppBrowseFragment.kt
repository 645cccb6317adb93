/*
 * Base for browse fragments whose host activity must implement OnFragmentInteractionListener.
 * onAttach checks this and stores the activity as fragmentsListener for subclasses to call.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import android.app.Activity

import com.jalnovex.commonappcomponents.main_classes.ui.OnFragmentInteractionListener

import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseFragment

abstract class BaseAppBrowseFragment : BaseFragment() {
    protected var fragmentsListener: OnFragmentInteractionListener? = null
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Attaching to any other activity fails at once with a RuntimeException.
        if (getActivity() !is OnFragmentInteractionListener) {
            throw RuntimeException("${getActivity()} must implement OnFragmentInteractionListener")
        }
        fragmentsListener = getActivity() as OnFragmentInteractionListener?
    }
}
