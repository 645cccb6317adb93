/*
 * Adapts an add-on group to the plan view model by choosing a localized name and description. Each
 * lang tag is cut at its first underscore before it is compared with the app's extended language,
 * so a tag of en_US is compared as en. With no match, or when the matching name is null, the first
 * entry is used instead, and an empty array yields an empty string.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.Name
import com.jalnovex.commonappcomponents.main_classes.managers.PlansPurchaseManager
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class AvailableGroup : PlansPurchaseManager.AvailablePlanViewModel {
    override var actions: MutableMap<PlansPurchaseManager.PlanActions, () -> Unit> = mutableMapOf()
    var id: String = ""
    var names: Array<Name> = emptyArray()
    var descriptions: Array<Description> = emptyArray()
    var module_id: String = ""

    override var name: String
        get() {
            val currentAppLang = Utils.languageExtended
            // A null lang compares as an empty string, so it matches only an empty app language.
            if (names.any { it.lang?.split("_")?.firstOrNull() ?: "" == currentAppLang })
                return names.first { it.lang?.split("_")?.firstOrNull() ?: "" == currentAppLang }.name
                    ?: names.firstOrNull()?.name ?: ""
            else
                return names.firstOrNull()?.name ?: ""
        }
        set(value) {}
    /**
     * Both setters are no-ops, so name and info are recomputed on each read.
     */
    override var info: String
        get() {
            val currentAppLang = Utils.languageExtended
            if (descriptions.any { it.lang.split("_").firstOrNull() ?: "" == currentAppLang })
                return descriptions.first { it.lang.split("_").firstOrNull() ?: "" == currentAppLang }.description
                    ?: descriptions.firstOrNull()?.description ?: ""
            else
                return descriptions.firstOrNull()?.description ?: ""
        }
        set(value) {}
}
