/*
 * Describes an add-on offered for purchase and adapts it to the plan view model by deriving its
 * display text from names and pricings. The name comes from the names entry whose lang equals the
 * app language, falling back to the first entry, then to an empty string. The info line and both
 * price fields read only the first pricing entry and round amounts to two places, so any later
 * pricings never show.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

import com.google.gson.annotations.SerializedName
import com.jalnovex.commonappcomponents.main_classes.managers.PlansPurchaseManager
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class AvailableAddon : PlansPurchaseManager.AvailablePlanViewModel {
    @SerializedName("addon_group_id")
    var addonGroupId: Long = 0
        private set

    @SerializedName("addon_id")
    var addonId: Long = 0
        private set

    var names: Array<AvailableAddonName>? = null
        private set

    var pricings: Array<AvailableAddonPricing>? = null
        private set

    @SerializedName("service_id")
    var serviceId: Long = 0
        private set
    override var actions: MutableMap<PlansPurchaseManager.PlanActions, () -> Unit> = mutableMapOf()
    /**
     * The setter discards values, so name always reflects the current names and language.
     */
    override var name: String
        get() {
            val currentAppLang = Utils.language
            return names?.firstOrNull { it.lang == currentAppLang }?.name ?: names?.firstOrNull()?.name ?: ""
        }
        set(value) {}
    override var info: String
        get() = String.format(
            "%s %s %s | One-time %s %s",
            pricings?.firstOrNull()?.period ?: "",
            price,
            pricings?.firstOrNull()?.currency ?: "",
            oneTimeFee,
            pricings?.firstOrNull()?.currency ?: ""
        )
        set(value) {}

    val oneTimeFee: String
        get() = Utils.roundDouble(pricings?.firstOrNull()?.setupFee?.toDouble() ?: 0.0, 2).toString()

    val price: String
        get() = Utils.roundDouble(pricings?.firstOrNull()?.price?.toDouble() ?: 0.0, 2).toString()
}
