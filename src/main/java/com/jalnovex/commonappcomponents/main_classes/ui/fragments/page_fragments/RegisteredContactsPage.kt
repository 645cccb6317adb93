/*
 * Contacts page that passes REGISTERED_ONLY to BaseContactsPage. Unlike the other pages, its title
 * is Constants.appName rather than a string resource.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments

import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseContactsPage

class RegisteredContactsPage : BaseContactsPage() {

    override val contactsFilterMode get() = ContactsRealm.ContactsMode.REGISTERED_ONLY

    override val pageTitle get() = Constants.appName
}
