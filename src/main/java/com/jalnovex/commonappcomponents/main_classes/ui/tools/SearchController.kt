/*
 * Ties a toolbar's search bar to the screen around it. Opening search hides the given views, and
 * losing focus or pressing back closes it again. Each typed query is lowercased and pushed into
 * every SearchMatchSetter before the optional change callback runs. isSearchOpen holds the last
 * value passed to showSearch.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.view.View
import android.widget.SearchView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import java.util.Locale

class SearchController(
    private val toolbarView: ToolbarView,
    private val viewsToHide: Array<View?>,
    private val searchMatchSetters: Array<SearchMatchSetter>,
) : SearchView.OnQueryTextListener {

    val currentText: String
    get() {
        // A null query is treated as empty.
        return toolbarView.searchBar.query?.toString() ?: ""
    }

    var isSearchOpen = false
    private set

    var onTextChangeCallback: (() -> Unit)? = null

    init {
        toolbarView.searchBar.isSubmitButtonEnabled = false
        toolbarView.searchBar.setOnQueryTextListener(this)
        toolbarView.searchBar.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Losing focus closes search, so tapping elsewhere has the same effect as pressing
                // back.
                showSearch(false)
            }
        }
    }

    fun showSearch(show: Boolean) {
        isSearchOpen = show
        toolbarView.showSearch(show)
        val visibility = if (show) View.GONE else View.VISIBLE
        for (view in viewsToHide) {
            // Null entries are skipped.
            if (view == null) continue
            view.visibility = visibility
        }
    }

    fun handleBackPress(): Boolean {
        return when {
            isSearchOpen -> {
                showSearch(false)
                true
            }

            else -> false
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        for (setter in searchMatchSetters) {
            // Lowercasing uses the device's default locale.
            setter.searchMatch = newText.lowercase(Locale.getDefault())
        }
        onTextChangeCallback?.invoke()
        return false
    }
}
