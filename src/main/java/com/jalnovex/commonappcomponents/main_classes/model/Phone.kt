/*
 * Realm-persisted phone number linked to a contact. Its display form, type, timestamp and flag are
 * private fields reached through explicit accessors.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class Phone : RealmObject {
    @JvmField
    var contact: ContactsBookItem? = null
    private var displayNumber: String? = null
    @JvmField
    var number: String? = null
    private var type:Int = 0
    private var timeStamp: Long = 0
    private var isZvonilkaNumber: Boolean = false

    constructor()
    /**
     * Leaves displayNumber null, timeStamp 0 and the flag false until their setters run.
     */
    constructor(number: String?, type: Int) {
        this.number = number
        this.type = type
    }

    fun getDisplayNumber() = displayNumber

    fun setDisplayNumber(displayNumber: String?) {
        this.displayNumber = displayNumber
    }

    fun getType() = type

    fun setType(type: Int) {
        this.type = type
    }

    fun getTimeStamp() = timeStamp

    fun setTimeStamp(timeStamp: Long) {
        this.timeStamp = timeStamp
    }

    fun isZvonilkaNumber() = isZvonilkaNumber

    fun setZvonilkaNumber(zvonilkaNumber: Boolean) {
        this.isZvonilkaNumber = zvonilkaNumber
    }
}
