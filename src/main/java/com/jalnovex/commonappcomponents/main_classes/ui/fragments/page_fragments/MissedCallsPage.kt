/*
 * Recent-calls page limited to missed calls: it gives BaseRecentCallsPage the MISSED filter mode
 * and uses the missed-calls string as its title.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseRecentCallsPage

class MissedCallsPage : BaseRecentCallsPage() {

    override fun getFilterMode() = RecentCallsEntryRealm.FilterMode.MISSED

    override val pageTitle get() = R.string.missed_calls.stringFromRes()
}
