package com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades

/**
 * A name in one language, e.g. lang "en" or "en_US".
 */
class Name {
    var lang: String? = null
    var name: String? = null
}
