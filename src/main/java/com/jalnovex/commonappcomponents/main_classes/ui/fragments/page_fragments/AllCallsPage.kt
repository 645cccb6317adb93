/*
 * Recent-calls page that lists every call: it gives BaseRecentCallsPage the ALL filter mode and
 * uses the shared "all" string resource as its title.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseRecentCallsPage

class AllCallsPage : BaseRecentCallsPage() {

    /**
     * The only difference from MissedCallsPage, which returns MISSED here.
     */
    override fun getFilterMode() = RecentCallsEntryRealm.FilterMode.ALL

    override val pageTitle: String get() {
        return R.string.all.stringFromRes()
    }

}
