package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

/**
 * An addon's name in one language.
 */
class AvailableAddonName {
    var lang: String? = null
    var name: String? = null
}
