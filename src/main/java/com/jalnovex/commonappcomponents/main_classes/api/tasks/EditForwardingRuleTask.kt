/*
 * Updates an existing forwarding rule and parses the reply as BaseMainServerResponse. It posts to
 * the edit path the auth params merged with the rule params built from rulesSet, plus the status
 * and forwarding id. General errors are shown, and success needs no further handling.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.ui.activities.AddForwardingRuleActivity

class EditForwardingRuleTask(taskCallback: TaskCallback, rulesSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>, enabled: Boolean, forwardingId: String) : BaseUrlEncodedBodyTask(taskCallback, ParamsUtils.authParams.apply {
    /**
     * The rule params are added first, so the status and forwarding_id set after them win if the
     * same keys appear.
     */
    putAll(ParamsUtils.getRuleParams(rulesSet, true))
    /**
     * Status is sent as "1" when enabled and "0" otherwise.
     */
    this["status"] = if (enabled) "1" else "0"
    this["forwarding_id"] = forwardingId
}, BaseMainServerResponse::class.java) {

    override fun getUrl(): String {
        return ApiPaths.instance.editForwardingRule
    }

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
        // do nothing
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }

}
