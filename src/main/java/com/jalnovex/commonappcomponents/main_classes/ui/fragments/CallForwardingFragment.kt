/*
 * Shows the user's call forwarding rules and turns actions on them into listener callbacks.
 * updateOptionsStatus fills the list, and tapping a row opens a menu to toggle, edit or delete
 * that rule. Adding and editing go through AddForwardingRuleActivity, whose result comes back in
 * onActivityResult as a map from forwarding option to application and destination.
 * forwardingRuleToRuleSet builds that same map shape from a stored rule, and forwardingRuleOnEdit
 * carries the chosen rule from the start of an edit to its result. Listener calls are posted to
 * C.appHandler rather than run inline.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.CallForwardingRule
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.ui.activities.AddForwardingRuleActivity
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.CallForwardingRulesAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseAppBrowseFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController.OptionsItem
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.call_forwarding.CallForwardingView

class CallForwardingFragment : BaseAppBrowseFragment() {

    private lateinit var mainView: CallForwardingView
    /**
     * Set when Edit is chosen and read when the edit result arrives; nothing clears it, so it
     * keeps the last rule picked for editing.
     */
    var forwardingRuleOnEdit : CallForwardingRule? = null


    override fun createView(inflater: LayoutInflater?, container: ViewGroup?): View {
        // Must run before onViewCreated, because the click listeners and updateOptionsStatus all
        // reach through mainView.
        mainView = CallForwardingView(activity!!)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainView.backClickListener = {
            activity!!.onBackPressed()
        }

        mainView.addClickListener = {
            val intent = Intent(activity, AddForwardingRuleActivity::class.java)
            startActivityForResult(intent, ADD_REQUEST_CODE)
        }
    }


    /**
     * Builds a new adapter on each call, and the click listener captures this rules list, so row
     * positions refer to the list passed most recently.
     */
    fun updateOptionsStatus(rules : List<CallForwardingRule>) {

        val adapter = CallForwardingRulesAdapter(rules)
        mainView.rulesListView.adapter = adapter
        mainView.rulesListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->

            val rule = rules[position]
            // A status of "1" marks an active rule, so the menu offers Disable and passes enable =
            // false; any other value, such as "0", offers Enable and passes true.
            val enable = rule.status != "1"
            val enableDisableTitle = (if (enable) R.string.enable else R.string.disable).stringFromRes()

            val items = arrayOf(
                    OptionsItem(enableDisableTitle) {
                        // The !! here throws when appHandler is null, whereas onActivityResult
                        // uses ?. and skips the callback instead.
                        C.appHandler!!.post {
                            fragmentsListener?.onUserCallForwardingEditEnvoked(
                                    forwardingRuleToRuleSet(rule), rule.forwardingId, enable)
                        }
                    },
                    OptionsItem(R.string.edit.stringFromRes()) {
                        // Remembered so that onActivityResult can supply this rule's forwardingId
                        // and status once the edit screen returns.
                        forwardingRuleOnEdit = rule
                        val intent = Intent(activity, AddForwardingRuleActivity::class.java)
                        // The edit screen receives the rule in the same map form it sends back
                        // under the same "rule" key.
                        intent.putExtra("rule", forwardingRuleToRuleSet(rule))
                        startActivityForResult(intent, EDIT_REQUEST_CODE)
                    },
                    OptionsItem(R.string.delete.stringFromRes(), true) {
                        C.appHandler!!.post {
                            fragmentsListener?.onUserCallForwardingDeleteEnvoked(rules[position].forwardingId)
                        }
                    }
            )

            OptionsMenuController(activity!!, items).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode == ADD_REQUEST_CODE || requestCode == EDIT_REQUEST_CODE) {
            if (Activity.RESULT_OK == resultCode)  {
                // When the extra is missing or is not a HashMap, the safe cast yields null and
                // ruleSet falls back to an empty map.
                val map = data?.getSerializableExtra("rule")
                val ruleSet: Map<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination> =
                        (map as? HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>) ?: emptyMap()
                if (requestCode == ADD_REQUEST_CODE) {
                    C.appHandler?.post {
                        fragmentsListener?.onUserCallForwardingSetEnvoked(
                                ruleSet as HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>)
                    }
                } else {
                    // When no rule was remembered, the edit result is dropped without any
                    // callback.
                    forwardingRuleOnEdit?.let {
                        C.appHandler?.post {
                            fragmentsListener?.onUserCallForwardingEditEnvoked(
                                    ruleSet as HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>,
                                    it.forwardingId,
                                    it.status == "1"
                            )
                        }
                    }
                }
            }

        }
    }

    fun forwardingRuleToRuleSet(forwardingRule:CallForwardingRule) : HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination> {

        // The DID entry is always present and has an empty application, whatever the rule's flags
        // are.
        val ruleSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination> =
                hashMapOf(Pair(AddForwardingRuleActivity.CallForwardOption.DID, ForwardingApplicationDestination("", forwardingRule.did)))
        listOf(
                Pair(AddForwardingRuleActivity.CallForwardOption.BUSY, Triple(forwardingRule.busy, forwardingRule.busyApplication, forwardingRule.busyDestination)),
                Pair(AddForwardingRuleActivity.CallForwardOption.OFFLINE, Triple(forwardingRule.offline, forwardingRule.offlineApplication, forwardingRule.offlineDestination)),
                Pair(AddForwardingRuleActivity.CallForwardOption.NOANSWER, Triple(forwardingRule.noanswer, forwardingRule.noAnswerApplication, forwardingRule.noAnswerDestination)),
                Pair(AddForwardingRuleActivity.CallForwardOption.UNCONDITIONAL, Triple(forwardingRule.unconditional, forwardingRule.unconditionalApplication, forwardingRule.unconditionalDestination))
        ).forEach {
            // An option is added only when its flag is "1". For example, busy "1" with application
            // "voicemail" gives BUSY → ("voicemail", ""), while noanswer "0" leaves NOANSWER out
            // of the map.
            if (it.second.first == "1") {
                // Voicemail forwarding carries no destination
                if (it.second.second == "voicemail") {
                    ruleSet[it.first] = ForwardingApplicationDestination(it.second.second, "")
                } else {
                    ruleSet[it.first] = ForwardingApplicationDestination(it.second.second, it.second.third)
                }
            }
        }

        return ruleSet
    }

    companion object {
        const val TAG = "CallForwardingFragment"
        /**
         * These two codes let onActivityResult tell an add result from an edit result, since both
         * come from the same activity.
         */
        const val ADD_REQUEST_CODE = 134
        const val EDIT_REQUEST_CODE = 135
    }
}
