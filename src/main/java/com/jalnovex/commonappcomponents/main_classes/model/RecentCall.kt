/*
 * Realm-persisted record of one call, with numbers, SIP display name, recording path, date,
 * duration, type and video flag. Each field is reached through a plain getter and setter that do
 * no checks.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import io.realm.RealmObject

open class RecentCall : RealmObject {
    private var displayNumber: String? = null
    private var phoneNumber: String? = null
    private var sipDisplayName:String? = null
    private var recordingPath: String? = null
    private var date: Long = 0
    private var duration: Long = 0
    private var type: Int = 0
    private var hadVideo:Boolean = false

    /**
     * These values are meant for type, but neither the constructor nor setType checks a stored
     * value against them.
     */
    companion object {
        const val TYPE_OUTGOING = 0
        const val TYPE_INCOMING = 1
        const val TYPE_MISSED = 2
        const val TYPE_MISSED_SEEN = 3
    }

    /**
     * Realm needs a public no-argument constructor to build instances when reading, and the class
     * must stay open.
     */
    constructor()
    /**
     * Sets only date, duration and type. The number, name and path fields stay null and hadVideo
     * stays false until their setters run.
     */
    constructor(date: Long, duration: Long, type: Int) {
        this.date = date
        this.duration = duration
        this.type = type
    }

    fun getDisplayNumber() = displayNumber

    fun setDisplayNumber(displayNumber: String?) {
        this.displayNumber = displayNumber
    }

    fun getPhoneNumber() = phoneNumber

    fun setPhoneNumber(phoneNumber: String?) {
        this.phoneNumber = phoneNumber
    }

    fun getSipDisplayName() = sipDisplayName

    fun setSipDisplayName(sipDisplayName: String?) {
        this.sipDisplayName = sipDisplayName
    }

    fun getRecordingPath() = recordingPath

    fun setRecordingPath(recordingPath: String?) {
        this.recordingPath = recordingPath
    }

    fun getDate() = date

    fun setDate(date: Long) {
        this.date = date
    }

    fun getDuration() = duration

    fun setDuration(duration: Long) {
        this.duration = duration
    }

    fun getType() = type

    fun setType(type: Int) {
        this.type = type
    }

    fun getHadVideo() = hadVideo

    fun setHadVideo(hadVideo: Boolean) {
        this.hadVideo = hadVideo
    }
}
