/*
 * Stores one address-book contact in Realm, keyed by contactId. It keeps a lowercase name and a T9
 * string for searching, plus photo URIs, a list of phones and an optional linked User.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import com.jalnovex.commonappcomponents.main_classes.model.chats.User

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class ContactsBookItem : RealmObject() {

    @PrimaryKey
    var contactId: Long = 0

    var displayNameLowercase: String? = null
    var t9SearchString: String? = null

    var nameFirstLetter: String? = null
    var hasZvonilkaNumber = false
    var sipNumber: String? = null

    @JvmField
    var displayName: String? = null

    var displayPhotoUri: String? = null

    @JvmField
    var thumbPhotoUri: String? = null

    var timeStamp: Long = 0

    @JvmField
    var phones: RealmList<Phone>? = RealmList()

    var remotePhotoUrl: String? = null

    var associatedUser: User? = null
}
