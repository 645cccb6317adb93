/*
 * Hosts several BasePageListFragment pages in a ViewPager with tabs and one shared search. In
 * onViewCreated, the subclass's pages back a FragmentStatePagerAdapter and are handed to a
 * SearchController as search targets. The toolbar's search click then opens that controller.
 * isOnTop tracks whether this fragment sits between onResume and onPause.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchMatchSetter
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.BasePagesView

abstract class BasePagesFragment : BaseAppBrowseFragment(), SearchingFragment {

    /**
     * It must be assigned before onViewCreated runs, because it is read there.
     */
    protected lateinit var mainView: BasePagesView

    protected var pages: Array<BasePageListFragment>? = null

    val viewPager: ViewPager
        get() = mainView.viewPager

    val tabLayout: TabLayout
        get() = mainView.tabLayout

    var isOnTop: Boolean = false
        private set

    override var searchController: SearchController? = null

    protected abstract fun createPages(): Array<BasePageListFragment>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The controller is assigned later in this same method, before any click can arrive.
        mainView.onSearchClickListener = {
            searchController!!.showSearch(true) }

        pages = createPages()
        // Linking the tabs before the adapter exists is fine, because TabLayout rebuilds its tabs
        // when the pager's adapter is set.
        tabLayout.setupWithViewPager(viewPager)

        viewPager.adapter = object :
            FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages!!.size

            override fun getPageTitle(position: Int): CharSequence? {
                return pages!![position].pageTitle
            }

            override fun getItem(position: Int): Fragment {
                // It returns the same fragment instances created by createPages rather than new
                // ones.
                return pages!![position]
            }
        }

        val pagesList = ArrayList<SearchMatchSetter>()
        pages!!.forEach { pagesList.add(it) }

        // Each page is passed as a SearchMatchSetter, which lets the controller push search text
        // into every page's searchMatch.
        searchController = SearchController(mainView.toolbarView, arrayOf(), pagesList.toTypedArray())
    }

    override fun onResume() {
        super.onResume()
        isOnTop = true
    }

    override fun onPause() {
        super.onPause()
        isOnTop = false
    }

    companion object {
        private val TAG = "BasePagesFragment"
    }
}
