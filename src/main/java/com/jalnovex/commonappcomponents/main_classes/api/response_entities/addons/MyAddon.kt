/*
 * An add-on entry shown through the plan view model, with its name set directly and its info
 * derived.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

import com.jalnovex.commonappcomponents.main_classes.managers.PlansPurchaseManager

class MyAddon : PlansPurchaseManager.AvailablePlanViewModel {
    var id: Long = 0
    var number: String? = null
    var period: String? = null
    var status: String? = null
    var term = 0
    override var actions: MutableMap<PlansPurchaseManager.PlanActions, () -> Unit> = mutableMapOf()
    override var name: String = ""
    /**
     * Shows number, or status when number is null or empty, else an empty string; for example,
     * number "" with status "active" gives "active". The setter ignores values.
     */
    override var info: String
        get() = number?.ifEmpty { status } ?: status ?: ""
        set(value) {}
}
