/*
 * Reply listing synced contacts; data is null until set, and only this class can assign it.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

import com.jalnovex.commonappcomponents.main_classes.model.SyncedContact

class SyncedContactsResponseEntity : BaseMainServerResponse() {
    var data: Array<SyncedContact>? = null
        private set
}
