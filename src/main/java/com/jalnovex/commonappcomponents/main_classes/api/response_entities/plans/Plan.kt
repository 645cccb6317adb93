/*
 * Holds the server response for the user's current plans and builds each plan's status line for
 * the plans view model. A plan's type chooses the summary shape: local numbers show their status
 * or number, while other types show the term and period.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.UpgradeDataItem
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.PlansPurchaseManager
import java.util.Locale

class Plan : PlansPurchaseManager.AvailablePlanViewModel {
    var id = ""
    override var name = ""
    /**
     * The default type selects the local-number branch of info until the parsed data sets another
     * type.
     */
    var type: PlansPurchaseManager.AddonType = PlansPurchaseManager.AddonType.LOCAL_NUMBER
    var status = ""
    var number = ""
    var term = ""
    var period = ""
    var upgrades = arrayOf<UpgradeDataItem>()
    var alreadyInvoiced = false

    override var actions: MutableMap<PlansPurchaseManager.PlanActions, () -> Unit> = mutableMapOf()

    // Derived from the plan fields; assignments are ignored
    override var info: String
        get() = if(type == PlansPurchaseManager.AddonType.LOCAL_NUMBER)
            /**
             * A local number shows its number only while its status is exactly "active"; any other
             * status text is shown as is.
             */
            if (status != "active")
                status
            else
                number
        else
            "$term $period, ${if(alreadyInvoiced) R.string.upgrade_pending.stringFromRes().lowercase(Locale.getDefault()) else status}"
        set(value) {}
}

class PlansResponse : BaseMainServerResponse() {
    var data = arrayOf<Plan>()
}
