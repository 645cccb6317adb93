/*
 * Builds the string maps sent as request parameters. authParams identifies the current user from
 * UserStore, and getRuleParams flattens a forwarding rule into separate keys for each option.
 */
package com.jalnovex.commonappcomponents.main_classes.api

import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.activities.AddForwardingRuleActivity
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1
import java.util.HashMap
import java.util.Locale

object ParamsUtils {
    /**
     * A fresh map is built on every read, so it reflects the stored extension and password at that
     * moment; the password is passed through SHA1.sha1 and is not sent as stored.
     */
    val authParams: HashMap<String, String>
        get() {
            val result: MutableMap<String, String> = HashMap()
            val inst = UserStore.instance
            result["extension_id"] = inst.extensionId.toString()
            result["password"] = SHA1.sha1(inst.sipPassword)
            return result as HashMap<String, String>
        }

    fun getRuleParams(
        rulesSet: Map<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>,
        enabled: Boolean
    ): HashMap<String, String> {
        val result: MutableMap<String, String> = HashMap()
        // The DID entry only supplies the did value, which is empty when the set has no DID entry,
        // and the loop skips that entry.
        result["did"] = rulesSet[AddForwardingRuleActivity.CallForwardOption.DID]?.destination ?: ""
        for ((key, value) in rulesSet) {
            if (key === AddForwardingRuleActivity.CallForwardOption.DID) continue
            val application = value.application
            val destination = value.destination
            // An option named X yields the keys x, x_application and x_destination; x is 1 when
            // value.isEmpty is false and 0 otherwise.
            var callForwardOption = key.name
            callForwardOption = callForwardOption.lowercase(Locale.getDefault())
            result[callForwardOption] = if (!value.isEmpty) "1" else "0"
            result[callForwardOption + "_application"] = application
            result[callForwardOption + "_destination"] = destination
        }
        // Apart from status, every rule is sent with cid_passthrough set to 1 and a time window
        // from 00:00:00 to 23:59:59.
        result["status"] = if (enabled) "1" else "0"
        result["cid_passthrough"] = "1"
        result["timestart"] = "00:00:00"
        result["timefinish"] = "23:59:59"
        return result as HashMap<String, String>
    }
}
