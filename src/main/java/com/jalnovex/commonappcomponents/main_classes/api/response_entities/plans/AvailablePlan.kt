/*
 * Holds the server response listing plans that can be bought, where each AvailablePlan carries
 * names in several languages and a list of pricing entries, shown through the plans view model
 * interface. Price, fee, currency and period are all read from the first pricing entry only; any
 * later entries are ignored for display. With no pricing entry, the amounts fall back to 0.0
 * before rounding and the text parts become empty.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.Name
import com.jalnovex.commonappcomponents.main_classes.managers.PlansPurchaseManager
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class AvailablePlan : PlansPurchaseManager.AvailablePlanViewModel {
    override var actions: MutableMap<PlansPurchaseManager.PlanActions, () -> Unit> = mutableMapOf()
    var service_id = ""
    var addon_group_id = ""
    var addon_id = ""
    var names = arrayOf<Name>()
    var pricings = arrayOf<AvailablePlanPricing>()

    /**
     * The first entry's price string is parsed to a Double and rounded to two decimals by
     * Utils.roundDouble, then turned back into text.
     */
    val price
        get() = Utils.roundDouble(pricings.firstOrNull()?.price?.toDouble() ?: 0.0, 2).toString()
    val oneTimeFee
        get() = Utils.roundDouble(pricings.firstOrNull()?.setup_fee?.toDouble() ?: 0.0, 2).toString()
    val currency
        get() = pricings.firstOrNull()?.currency ?: ""

    // Name in the current language, else the first available one; assignments are ignored
    override var name: String
        get() {
            val language = Utils.language
            // If several names share the language, the first match wins; with no names at all the
            // result is an empty string.
            return names.firstOrNull { it.lang == language }?.name ?: names.firstOrNull()?.name ?: ""
        }
        set(value) {}

    /**
     * Builds text such as "month 10.5 USD | One-time 0.0 USD" from the first entry's period plus
     * the rounded price and setup fee.
     */
    override var info: String
        get() = "${pricings.firstOrNull()?.period ?: ""} $price $currency | One-time $oneTimeFee $currency"
        set(value) {}
}

class AvailablePlanPricing {
    var price_id = ""
    var period = ""
    var price = ""
    var setup_fee = ""
    var currency = ""
}

class AvailablePlansResponse : BaseMainServerResponse() {
    var data = arrayOf<AvailablePlan>()
}
