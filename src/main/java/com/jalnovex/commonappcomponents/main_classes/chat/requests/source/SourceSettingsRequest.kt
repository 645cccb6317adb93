/*
 * Open base for source "settings" actions. It passes a prepared SettingsParams object through
 * as-is, and subclasses such as AutoDeleteRequest add result handling.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.source_settings.SettingsParams

open class SourceSettingsRequest(private val settingsParams: SettingsParams): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "settings"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return settingsParams
    }
}
