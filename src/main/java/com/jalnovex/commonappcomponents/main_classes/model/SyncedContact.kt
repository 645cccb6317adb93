/*
 * Realm-persisted pair of contact and login strings with a timestamp. The timestamp is a public
 * field, while the two strings sit behind accessors.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import io.realm.RealmObject

open class SyncedContact : RealmObject {
    private var contact: String? = null
    private var login: String? = null
    @JvmField
    var timestamp: Long = 0

    constructor()

    fun getContact() = contact

    fun setContact(contact: String?) {
        this.contact = contact
    }

    fun getLogin() = login

    fun setLogin(login: String?) {
        this.login = login
    }
}
