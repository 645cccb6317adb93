/*
 * One language-tagged description text, read by AvailableGroup when it picks its info.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

class Description {
    var lang = ""
    var description = ""
}
