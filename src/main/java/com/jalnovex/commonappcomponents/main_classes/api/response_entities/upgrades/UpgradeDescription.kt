/*
 * Pairs a language code with its text; both start empty.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades

class UpgradeDescription {
    var lang = ""

    var text = ""
}
