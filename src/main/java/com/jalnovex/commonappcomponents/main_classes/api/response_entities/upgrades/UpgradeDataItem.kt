/*
 * Upgrade entry that PlansPurchaseManager can treat as an available plan, choosing its shown name
 * and info text by the current Utils.language.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades

import com.jalnovex.commonappcomponents.main_classes.managers.PlansPurchaseManager
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class UpgradeDataItem : PlansPurchaseManager.AvailablePlanViewModel {

    var id: String? = null
    var names: Array<Name>? = null
    var prices: Array<Pricing>? = null
    var status: String? = null
    override var actions: MutableMap<PlansPurchaseManager.PlanActions, () -> Unit> = mutableMapOf()
    var description = ""
    var descriptions = emptyArray<UpgradeDescription>()

    /**
     * Setters of name and info ignore writes; both values are always derived from names and
     * descriptions.
     */
    override var name: String
        get() {
            val language: String = Utils.language
            // Falls back to the first name when no entry matches the language, and to an empty
            // string when names is null or empty.
            var localeName: Name? = names?.firstOrNull { it.lang == language }
            return localeName?.name ?: (names?.firstOrNull()?.name ?: "")
        }
        set(value) {}


    override var info: String
        get() {
            val language: String = Utils.language
            // Unlike name, there is no fallback to another language, and the description field is
            // never consulted here.
            return descriptions.find { it.lang == language }?.text ?: ""
        }
        set(value) {}
}
