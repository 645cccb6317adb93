/*
 * Shows voicemail messages in a list inside a VoicemailView and passes the message a user taps to
 * the hosting activity through fragmentsListener. createView builds the view and a
 * DeleteSelectAllController over its top controls. onViewCreated must run after that, because it
 * wires the list adapter, the toolbar listeners and a SearchController that sends search matches
 * to the same adapter. New messages come in through updateVms, and handleBackPress hands back
 * presses to the search controller.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import com.jalnovex.commonappcomponents.main_classes.ui.activities.VoicemailDownloadAction
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.jalnovex.commonappcomponents.main_classes.model.VoicemailMessage
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.VoicemailsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseAppBrowseFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.DeleteSelectAllController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchMatchSetter
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.voicemail.VoicemailView

class VoicemailFragment : BaseAppBrowseFragment(), SearchingFragment {
    private lateinit var deleteSelectAllController: DeleteSelectAllController
    /**
     * Stays null until onViewCreated, so updateVms, onItemClick and the item click listener throw
     * a NullPointerException through !! if they are called earlier.
     */
    private var voicemailsAdapter: VoicemailsAdapter? = null
    /**
     * Assigned only in createView; every getter below reads it and throws
     * UninitializedPropertyAccessException if it is used before the view exists.
     */
    lateinit var mainView: VoicemailView
    override var searchController: SearchController? = null

    fun getListView(): ListView {
        return mainView.listview
    }

    fun getTopControlsHolder(): ViewGroup {
        return mainView.controlsHolder
    }

    fun getDeleteBtn(): View {
        return mainView.controlsHolder.deleteButton
    }

    fun getSelectAllBtn(): View {
        return mainView.controlsHolder.selectAllButton
    }

    override fun createView(inflater: LayoutInflater?, parent: ViewGroup?): View? {
        // requireActivity throws IllegalStateException when the fragment is not attached, so the
        // view can only be built while it has a host.
        val context: Context = requireActivity()
        mainView = VoicemailView(context)
        deleteSelectAllController = DeleteSelectAllController(mainView.controlsHolder)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar back arrow behaves exactly like the system back button by sending the press
        // to the activity.
        mainView.backClickListener = { requireActivity().onBackPressed() }
        // The adapter starts with no messages, and the list stays empty until updateVms supplies
        // an array.
        voicemailsAdapter = VoicemailsAdapter(arrayOf())

        getListView().adapter = voicemailsAdapter
        getListView().onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onItemClick(parent, view, position, id) }
        mainView.trashClickListener = { onTrashCanClick() }
        getDeleteBtn().setOnClickListener { onDeleteBtnClick(it) }
        getSelectAllBtn().setOnClickListener { onSelectAllBtnClick(it) }
        mainView.searchClickListener = { onOpenSearchClick() }
        // The adapter is passed as the only SearchMatchSetter, so search results are applied to
        // the same adapter that the list shows.
        searchController = (SearchController(mainView.toolbarView,
                arrayOf(),
                arrayOf(voicemailsAdapter as SearchMatchSetter)))
        // Replaces the item click listener set above
        mainView.listview.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            fragmentsListener?.onUserSelectedVoicemail(voicemailsAdapter!!.getItem(position))
        }
    }

    fun onSelectAllBtnClick(v: View?) {}
    fun onDeleteBtnClick(v: View?) {}

    fun onTrashCanClick() {}

    fun playVoicemail(voicemailMessage: VoicemailMessage) {
        // The cast fails with an exception if the fragment is detached or its host is not a
        // MainActivity.
        VoicemailDownloadAction(voicemailMessage, activity as MainActivity).invoke()
    }

    fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        voicemailsAdapter!!.getItem(position)
    }

    fun updateVms(vms: Array<VoicemailMessage>) {
        // Replaces the adapter's contents with the given array, using the adapter created in
        // onViewCreated.
        voicemailsAdapter!!.updateVms(vms)
    }

    fun onOpenSearchClick() {
        searchController!!.showSearch(true)
    }

    override fun handleBackPress(): Boolean {
        // Returns whatever the search controller reports for the press, unchanged; it throws if
        // onViewCreated has not yet created the controller.
        return searchController!!.handleBackPress()
    }

}
