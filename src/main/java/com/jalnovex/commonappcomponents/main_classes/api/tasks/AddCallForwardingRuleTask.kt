/*
 * Adds call forwarding rules on the server. The companion builds the body from the auth parameters
 * plus the parameters produced from the rule set. The base task posts this url-encoded body to the
 * addForwardRule path and parses the reply as BaseMainServerResponse. Nothing is done locally on
 * success, and failures show the general error.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.ui.activities.AddForwardingRuleActivity

class AddCallForwardingRuleTask(taskCallback: BaseTask.TaskCallback, rulesSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>) : BaseUrlEncodedBodyTask(taskCallback, AddCallForwardingRuleTask.Companion.createParams(rulesSet), BaseMainServerResponse::class.java) {
    override fun getUrl(): String {
        return ApiPaths.instance.addForwardRule
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }

    /**
     * Returning true means a failed request surfaces the general error rather than failing
     * silently.
     */
    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }

    companion object {
        private fun createParams(rulesSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>): HashMap<String, String> {
            // Starts from the auth parameters; entries added by putAll overwrite any auth key with
            // the same name.
            val result: HashMap<String, String> = ParamsUtils.authParams
            result.putAll(ParamsUtils.getRuleParams(rulesSet, true))
            return result
        }
    }
}
