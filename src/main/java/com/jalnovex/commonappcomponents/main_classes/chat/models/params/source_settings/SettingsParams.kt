/*
 * Carries a source id together with a key, an action name and a value of any type.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params.source_settings

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdParams

class SettingsParams(
    val sourceId: Long,
    val key: String,
    val action: String,
    val value: Any?
) : SourceIdParams(sourceId)
