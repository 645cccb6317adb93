/*
 * Stores one download in Realm, keyed by its URL, with the time it was downloaded.
 */
package com.jalnovex.commonappcomponents.main_classes.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class DownloadEntry : RealmObject() {

    @PrimaryKey
    @JvmField
    var url: String = ""

    @JvmField
    var downloadTime: Long = 0
}
