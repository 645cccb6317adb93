/*
 * Contacts page that passes the ALL contacts mode to BaseContactsPage and uses the shared "all"
 * string resource as its title.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseContactsPage

class AllContactsPage : BaseContactsPage() {

    /**
     * RegisteredContactsPage differs here by using REGISTERED_ONLY.
     */
    override val contactsFilterMode get() = ContactsRealm.ContactsMode.ALL

    override val pageTitle get() = R.string.all.stringFromRes()

}
