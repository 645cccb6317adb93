/*
 * Switches a source's auto-delete-messages setting and, when the result is handled, records the
 * enabled flag locally for the current chat user.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.source_settings.SettingsParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.source_settings.ValueDelay
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm

/**
 * value must be non-null when enable is true, because it is force-unwrapped into ValueDelay. When
 * disabling, value is ignored and no delay is sent.
 */
class AutoDeleteRequest(val sourceId: Long, val enable: Boolean, value: Int?) : SourceSettingsRequest(
        SettingsParams(sourceId, "AUTO_DELETE_MESSAGES", if (enable) "enable" else "disable",
                if (enable) ValueDelay(value!!) else null)) {

    override fun handleResultInternally(params: Any?) {
        SourcesRealm.instance.updateSourceSettingsWith(
                enable, UserStore.instance.chatUserId, sourceId)
    }
}
