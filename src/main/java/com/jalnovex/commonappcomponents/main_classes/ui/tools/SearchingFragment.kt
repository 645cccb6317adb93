/*
 * Gives implementers a back handler that closes an open search, otherwise false.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

interface SearchingFragment {

    var searchController: SearchController?

    fun handleBackPress(): Boolean {
        return searchController?.handleBackPress() ?: false
    }
}
