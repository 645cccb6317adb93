/*
 * Realm-persisted call-list entry. It holds a display name and photo; the number, display number,
 * SIP name, type, video flag and date of the last call; a recentCallsStackNumber; a timestamp; a
 * recording flag; and an optional contact link. Every field is private and reached through one
 * plain getter and setter with no validation. Callers therefore have to keep the last-call fields
 * consistent with each other themselves.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import io.realm.RealmObject
import io.realm.annotations.RealmClass

/**
 * группированная обобщённая запись в списке звонков
 */
@RealmClass
open class RecentCallEntry : RealmObject {
    private var displayName: String? = null
    private var photo: String? = null
    private var lastCalledNumber: String? = null
    private var lastCalledDisplayNumber:String? = null
    private var lastCallSipDisplayName:String? = null
    /**
     * Any Int is stored as given; nothing here ties it to RecentCall's TYPE_ constants.
     */
    private var lastCallType:Int = 0
    private var lastCallHadVideo:Boolean = false
    private var lastCallDate: Long = 0
    private var recentCallsStackNumber:Int = 0
    private var timestamp:Long = 0
    private var isRecordingIsPresent:Boolean = false
    /**
     * Link to another Realm object; null means no contact is attached to this entry.
     */
    private var associatedContact: ContactsBookItem? = null

    /**
     * Realm uses this no-argument constructor when reading entries back, so every field starts as
     * null, 0 or false.
     */
    constructor()

    /**
     * Fills only the name, photo, lastCallType and recentCallsStackNumber. The last-call number,
     * names and date, the timestamp, both flags and the contact stay at their defaults until their
     * setters are called.
     */
    constructor(displayName:String?, photo:String?, lastCallType:Int, recentCallsStackNumber:Int) {
        this.displayName = displayName
        this.photo = photo
        this.lastCallType = lastCallType
        this.recentCallsStackNumber = recentCallsStackNumber
    }

    fun getDisplayName() = displayName

    fun setDisplayName(displayName: String?) {
        this.displayName = displayName
    }

    fun getPhoto() = photo

    fun setPhoto(photo: String?) {
        this.photo = photo
    }

    fun getLastCalledNumber() = lastCalledNumber

    fun setLastCalledNumber(lastCalledNumber: String?) {
        this.lastCalledNumber = lastCalledNumber
    }

    fun getLastCalledDisplayNumber() = lastCalledDisplayNumber

    fun setLastCalledDisplayNumber(lastCalledDisplayNumber: String?) {
        this.lastCalledDisplayNumber = lastCalledDisplayNumber
    }

    fun getLastCallSipDisplayName() = lastCallSipDisplayName

    fun setLastCallSipDisplayName(lastCallSipDisplayName: String?) {
        this.lastCallSipDisplayName = lastCallSipDisplayName
    }

    fun getLastCallType() = lastCallType

    fun setLastCallType(lastCallType: Int) {
        this.lastCallType = lastCallType
    }

    fun getLastCallHadVideo() = lastCallHadVideo

    fun setLastCallHadVideo(lastCallHadVideo: Boolean) {
        this.lastCallHadVideo = lastCallHadVideo
    }

    fun getLastCallDate() = lastCallDate

    fun setLastCallDate(lastCallDate: Long) {
        this.lastCallDate = lastCallDate
    }

    fun getRecentCallsStackNumber() = recentCallsStackNumber

    fun setRecentCallsStackNumber(recentCallsStackNumber: Int) {
        this.recentCallsStackNumber = recentCallsStackNumber
    }

    fun getTimestamp() = timestamp

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    fun isRecordingIsPresent() = isRecordingIsPresent

    fun setRecordingIsPresent(recordingIsPresent: Boolean) {
        this.isRecordingIsPresent = recordingIsPresent
    }

    fun getAssociatedContact() = associatedContact

    fun setAssociatedContact(associatedContact: ContactsBookItem?) {
        this.associatedContact = associatedContact
    }
}
