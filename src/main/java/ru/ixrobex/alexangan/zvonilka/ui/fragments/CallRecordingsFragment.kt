/*
 * Shows a searchable list of call recordings in one of two modes chosen by a boolean argument. In
 * normal mode, tapping a row opens a recording menu, and the trash button toggles group selection
 * with delete and select-all controls. In pick mode the trash button is hidden, and a tap offers
 * listen or send instead. createView must run before onViewCreated, because mainView, the
 * selection controller and the view getters below all depend on it. Sending passes the recording
 * path to the host activity, but only if that activity implements the listener interface captured
 * in onAttach.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.activities.PreviewFileActivity
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.CallRecordingsAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseAppBrowseFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.DeleteSelectAllController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchMatchSetter
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.call_recordings.CallRecordingsView
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

/**
 * create() sets the pick-mode argument; the constructor is public so Android can rebuild the
 * fragment with its saved arguments.
 */
class CallRecordingsFragment : BaseAppBrowseFragment(), SearchingFragment {
    /**
     * Read from the arguments in onViewCreated, so it stays false until then.
     */
    private var isPickMode: Boolean = false

    private var callRecordingsAdapter: CallRecordingsAdapter? = null

    /**
     * Set only in onAttach, when the host activity implements the interface; otherwise send taps
     * reach no one.
     */
    private var onRecordingSendTapListener: OnRecordingSendTapListener? = null

    private lateinit var deleteSelectAllController: DeleteSelectAllController
    override var searchController: SearchController? = null

    interface OnRecordingSendTapListener {
        fun onRecordingSendTap(recordingPath: String)
    }

    lateinit var mainView: CallRecordingsView
    /**
     * Builds mainView and the controller that wraps its controlsHolder. Both are lateinit, so the
     * view getters below throw if used before this runs.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        mainView = CallRecordingsView(activity!!)

        deleteSelectAllController = DeleteSelectAllController(mainView.controlsHolder)

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The double-bang assumes the fragment was made through create() or restored with its
        // arguments; a fragment built with no arguments crashes here.
        isPickMode = arguments!!.getBoolean(IS_PICK_MODE)

        mainView.backClickListener = { activity!!.onBackPressed() }

        callRecordingsAdapter = CallRecordingsAdapter()
        listView.adapter = callRecordingsAdapter

        listView.setOnItemClickListener { parent, view1, position, id ->
            onItemClick(
                parent,
                view1,
                position,
                id
            )
        }

        mainView.trashClickListener = { onTrashCanClick() }

        deleteBtn.setOnClickListener { onDeleteBtnClick(it) }
        selectAllBtn.setOnClickListener { onSelectAllBtnClick(it) }

        mainView.searchClickListener = { onOpenSearchClick() }


        // Search filters only the adapter, which is passed as the single match setter. It is built
        // after the adapter, so the cast has a real object to work on.
        searchController = SearchController(
            mainView.toolbarView,
            arrayOf(),
            arrayOf(callRecordingsAdapter as SearchMatchSetter)
        )

        // In pick mode recordings can't be deleted, only listened to or sent
        if (isPickMode) mainView.trashButton.visibility = View.GONE
    }

    val listView: ListView
        get() = mainView.listview

    val topControlsHolder: ViewGroup
        get() = mainView.controlsHolder
    val deleteBtn: View
        get() = mainView.controlsHolder.deleteButton
    val selectAllBtn: View
        get() = mainView.controlsHolder.selectAllButton

    /**
     * In pick mode this builds a two-option menu. Otherwise it hands the recording path to Utils,
     * passing an empty string when the adapter returns no item at that position.
     */
    fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = callRecordingsAdapter!!.getItem(position)
        if (isPickMode) {
            val items = ArrayList<OptionsMenuController.OptionsItem>()
            items.add(OptionsMenuController.OptionsItem(R.string.listen.stringFromRes()) {
                if (item != null) {
                    val intent = Intent(activity, PreviewFileActivity::class.java)
                    intent.putExtra("file-key", item.getRecordingPath())
                    activity!!.startActivity(intent)
                }
            })
            items.add(OptionsMenuController.OptionsItem(R.string.send.stringFromRes()) {
                // Search is closed first, because handleBackPress routes back presses through the
                // search controller.
                if (searchController!!.isSearchOpen) searchController!!.showSearch(false)

                activity!!.onBackPressed()
                if (onRecordingSendTapListener != null)
                    // The path is delivered after leaving this screen, and a null item yields an
                    // empty path.
                    onRecordingSendTapListener!!.onRecordingSendTap(item?.getRecordingPath() ?: "")
            })
            val options = OptionsMenuController(activity!!, items.toTypedArray())
            options.show()
        } else {
            Utils.createMenuForClickOnRecording(item?.getRecordingPath() ?: "", activity!!)
        }
    }

    /**
     * Flips the adapter's editing flag, then opens or closes the delete/select-all bar to match,
     * so the two stay in step. A second call undoes the first.
     */
    fun onTrashCanClick() {
        callRecordingsAdapter!!.groupSelectionsManager.isEditing =
            !callRecordingsAdapter!!.groupSelectionsManager.isEditing
        deleteSelectAllController.open(callRecordingsAdapter!!.groupSelectionsManager.isEditing)
    }

    fun onOpenSearchClick() {
        // Leaves edit mode before search opens, reusing the toggle so the controls bar closes as
        // well.
        if (callRecordingsAdapter!!.groupSelectionsManager.isEditing) onTrashCanClick()

        searchController!!.showSearch(true)
    }

    fun onDeleteBtnClick(v: View?) {
        // Selected recordings are deleted only after the user confirms in the dialog.
        AppUtils.getConfirmationDialog(
            activity!!,
            R.string.are_you_sure.stringFromRes(),
            { callRecordingsAdapter!!.deleteSelected() }).show()
    }

    fun onSelectAllBtnClick(v: View?) {
        callRecordingsAdapter!!.toggleSelectAll()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is OnRecordingSendTapListener) onRecordingSendTapListener =
            activity
    }

    /**
     * searchController is assigned in onViewCreated, so this needs the view to have been created
     * first.
     */
    override fun handleBackPress(): Boolean {
        return searchController!!.handleBackPress()
    }

    companion object {
        private const val IS_PICK_MODE = "is-pick-mode"

        /**
         * Stores pick mode in the arguments bundle, so the value survives when Android recreates
         * the fragment.
         */
        fun create(isPickMode: Boolean): CallRecordingsFragment {
            val bundle = Bundle()
            bundle.putBoolean(IS_PICK_MODE, isPickMode)

            val fragment = CallRecordingsFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
