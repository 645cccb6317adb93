/*
 * Runs the add-on purchase flow for the current user by fetching owned items and purchasable
 * groups, then chaining dialogs from owned items to groups, to the plans of a group, to a paid
 * confirmation. Each task's onPostExecute only hides the progress dialog. Response data is handled
 * when onApiResultSuccess is called with the task and its response: it routes by task class name
 * to handlers that fill the groups and myItems caches or open the next dialog.
 * lastAddonTypeInFocus is set by the four *Envoked entry points and picks the cached list and
 * AddonItem texts for every later dialog, so it must be set before proceedMyItems or proceedGroups
 * run.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons.AvailableGroup
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons.AvailableGroupsResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.AvailablePlan
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.AvailablePlansResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.Plan
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.AvailableAddonsAndPackageUpgradesResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades.UpgradeDataItem
import com.jalnovex.commonappcomponents.main_classes.api.tasks.AppendAddonTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CancelAddonTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.CancelUpgradeTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetAvailableAddonsAndPackageUpgradesTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetAvailableAddonsOfGroupTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetGroupsTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskCallbackAdapter
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TaskResult
import com.jalnovex.commonappcomponents.main_classes.api.tasks.TopupEsimTask
import com.jalnovex.commonappcomponents.main_classes.api.tasks.UpgradeServiceTask
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.activities.BaseActivity
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AvailablePlansAlertController
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import java.util.Locale

class PlansPurchaseManager(
    private val activity: BaseActivity
) {
    /**
     * Keys of each view model's actions map; assignActionsToPlans decides which keys a row gets
     * from its concrete type and state.
     */
    enum class PlanActions {
        OK, UPGRADE, CANCEL_UPGRADE, TOP_UP, DELETE
    }

    /**
     * NONE is the starting focus and has no AddonItem, so proceedMyItems and proceedAvailableItems
     * return before showing anything while it is in focus.
     */
    enum class AddonType {
        NONE, SMS, PLAN, LOCAL_NUMBER, ESIM
    }

    /**
     * HAS_IF_EMPTY enables the owned-items OK button only when the list is empty, while HAS_ALWAYS
     * ignores the list size; both also need paymentsAllowed. Example: two owned SMS plans hide it,
     * but two local numbers keep it.
     */
    private enum class MyAddonsOkButtonCondition {
        HAS_IF_EMPTY, HAS_ALWAYS
    }


    /**
     * Common row shape for owned plans, groups, available plans and upgrades; assignActionsToPlans
     * writes the lambdas into actions.
     */
    interface AvailablePlanViewModel {
        var actions : MutableMap<PlanActions, () -> Unit>
        var name: String
        var info: String
    }

    /**
     * Per-type dialog texts plus the endpoint that availablePlanOkCallback sends purchases to.
     */
    private class AddonItem(
        val type: AddonType,
        val myItemsEmptyMessage: String,
        val myItemsTitle: String,
        val getNewMessage: String,
        val availableItemsTitle: String,
        val appendAddonUrl: String,
        val myAddonsOkButtonCondition: MyAddonsOkButtonCondition
    )

    /**
     * Built once when the manager is constructed. PLAN and ESIM lowercase the inserted package
     * name with the default locale, while SMS inserts it unchanged. No entry exists for NONE.
     */
    private val addonItems = mapOf(
        AddonType.LOCAL_NUMBER to AddonItem(
            type = AddonType.LOCAL_NUMBER,
            myItemsEmptyMessage = R.string.no_local_numbers.stringFromRes(),
            myItemsTitle = R.string.local_numbers.stringFromRes(),
            getNewMessage = R.string.get_local_number.stringFromRes(),
            availableItemsTitle = R.string.choose_local_number_type.stringFromRes(),
            appendAddonUrl = ApiPaths.instance.appendAddon,
            myAddonsOkButtonCondition = MyAddonsOkButtonCondition.HAS_ALWAYS
        ),
        AddonType.PLAN to AddonItem(
            type = AddonType.PLAN,
            myItemsEmptyMessage = R.string.no_plans.stringFromRes(),
            myItemsTitle = String.format(R.string.my_plans.stringFromRes(),
                R.string.free_minutes.stringFromRes().lowercase(Locale.getDefault())),
            getNewMessage = R.string.get_new_plan.stringFromRes(),
            availableItemsTitle = String.format(R.string.available_plans.stringFromRes(), R.string.free_minutes.stringFromRes()),
            appendAddonUrl = ApiPaths.instance.appendPlanAddon,
            myAddonsOkButtonCondition = MyAddonsOkButtonCondition.HAS_IF_EMPTY
        ),
        AddonType.SMS to AddonItem(
            type = AddonType.SMS,
            myItemsEmptyMessage = R.string.no_plans.stringFromRes(),
            myItemsTitle = String.format(R.string.my_plans.stringFromRes(), R.string.sms_packages.stringFromRes()),
            getNewMessage = R.string.get_new_plan.stringFromRes(),
            availableItemsTitle = String.format(R.string.available_plans.stringFromRes(), R.string.sms_packages.stringFromRes()),
            appendAddonUrl = ApiPaths.instance.appendSmsAddon,
            myAddonsOkButtonCondition = MyAddonsOkButtonCondition.HAS_IF_EMPTY
        ),
        AddonType.ESIM to AddonItem(
            type = AddonType.ESIM,
            myItemsEmptyMessage = R.string.no_plans.stringFromRes(),
            myItemsTitle = String.format(R.string.my_plans.stringFromRes(),
                R.string.data_packages.stringFromRes().lowercase(Locale.getDefault())),
            getNewMessage = R.string.get_new_plan.stringFromRes(),
            availableItemsTitle = String.format(R.string.available_plans.stringFromRes(), R.string.data_packages.stringFromRes().lowercase(Locale.getDefault())),
            appendAddonUrl = ApiPaths.instance.appendEsimAddon,
            myAddonsOkButtonCondition = MyAddonsOkButtonCondition.HAS_IF_EMPTY
        )
    )
    /**
     * Filled only by onAvailableGroupsResult; a type has no key until the first groups response,
     * and until then proceedGroups shows nothing.
     */
    private val groups = mutableMapOf<AddonType, Array<AvailableGroup>>()
    /**
     * Filled only by myPlansCallback; proceedMyItems treats a missing key as an empty list.
     */
    private val myItems = mutableMapOf<AddonType, Array<Plan>>()
    private var lastAddonTypeInFocus : AddonType = AddonType.NONE
    /**
     * When true, the next myPlansCallback clears it and reopens the owned-items dialog; delete and
     * cancel-upgrade set it after confirmation.
     */
    var openMyItemsAfterRequest = false
    /**
     * This flag and makingMyItemsRequest are true while their requests run; the progress dialog is
     * hidden only once both are false.
     */
    private var makingGetGroupsRequest = false
    private var makingMyItemsRequest = false
    /**
     * Set by the UPGRADE action just before the upgrades dialog opens, and read later by
     * upgradePlanRequest as the plan being upgraded.
     */
    private var lastAddonIdToUpgrade = ""

    /**
     * Starts the groups and owned-items requests together. Whichever finishes second hides the
     * progress dialog, because each callback clears only its own flag before checking both.
     */
    fun requestGroups() {
        val userStore = UserStore.instance
        val extensionId = userStore.extensionId
        val companyDomain = userStore.companyDomain
        activity.showProgressDialog()
        makingGetGroupsRequest = true
        GetGroupsTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                makingGetGroupsRequest = false
                // makingGetGroupsRequest was just cleared, so in effect this waits only on the
                // owned-items request.
                if (!makingGetGroupsRequest && !makingMyItemsRequest) {
                    activity.hideProgressDialog()
                }
            }
        },
            extensionId,
            companyDomain
        ).execute()
        // requestMyItems shows the progress dialog again and sets its own flag.
        requestMyItems()
    }

    /**
     * With manageProgressIndicator false, this request hides the progress dialog when it finishes,
     * even if a groups request is still running.
     */
    fun requestMyItems(manageProgressIndicator : Boolean = true) {
        val userStore = UserStore.instance
        val extensionId = userStore.extensionId
        val sipPassword = userStore.sipPassword
        val sipUser = userStore.sipUser
        val companyDomain = userStore.companyDomain

        makingMyItemsRequest = true
        activity.showProgressDialog()
        GetAvailableAddonsAndPackageUpgradesTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                makingMyItemsRequest = false
                // Example: requestMyItems(false) while a groups request runs hides the dialog on
                // completion, because the second operand is true.
                if ((!makingGetGroupsRequest && !makingMyItemsRequest) || !manageProgressIndicator) {
                    activity.hideProgressDialog()
                }
            }
        },
            extensionId.toString(),
            sipUser,
            sipPassword,
            companyDomain
        ).execute()
    }

    /**
     * Each entry point only sets the focus and opens the owned-items dialog from already-cached
     * data; none of them fetches.
     */
    fun localNumbersEnvoked() {
        lastAddonTypeInFocus = AddonType.LOCAL_NUMBER
        proceedMyItems()
    }

    fun freeMinutesEnvoked() {
        lastAddonTypeInFocus = AddonType.PLAN
        proceedMyItems()
    }

    fun smsEnvoked() {
        lastAddonTypeInFocus = AddonType.SMS
        proceedMyItems()
    }

    fun mobileDataEnvoked() {
        lastAddonTypeInFocus = AddonType.ESIM
        proceedMyItems()
    }

    /**
     * Routes successful results by the fully qualified runtime class name, so only these exact
     * task classes match. Append, upgrade and top-up results are not listed, so nothing here
     * refreshes after them.
     */
    private val map = mapOf<String, (networkResponse: NetworkResponse) -> Unit>(
        GetAvailableAddonsOfGroupTask::class.java.name to ::onAvailablePlanResult,
        GetGroupsTask::class.java.name to ::onAvailableGroupsResult,
        CancelAddonTask::class.java.name to ::onPlanCancelResult,
        CancelUpgradeTask::class.java.name to ::onPlanCancelResult,
        GetAvailableAddonsAndPackageUpgradesTask::class.java.name to ::myPlansCallback
    )

    /**
     * A task with no entry in the map is ignored.
     */
    fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {
        map[task.javaClass.name]?.invoke(response)
    }

    /**
     * Rebuilds the row actions for the focused type on each call, then shows the owned list, or an
     * empty list when nothing is cached yet.
     */
    private fun proceedMyItems() {
        val items = myItems[lastAddonTypeInFocus] ?: arrayOf()
        assignActionsToPlans(items)
        val addonItem = addonItems[lastAddonTypeInFocus] ?: return
        AvailablePlansAlertController(
            activity,
            addonItem.myItemsTitle,
            addonItem.getNewMessage,
            addonItem.myItemsEmptyMessage,
            items.toList(),
            UserStore.instance.paymentsAllowed && (addonItem.myAddonsOkButtonCondition != MyAddonsOkButtonCondition.HAS_IF_EMPTY || items.isEmpty()),
            {
                // Only a null result leads on to the groups dialog; a non-null item is ignored
                // here.
                if (it == null) {
                    proceedGroups()
                }
            }
        ).show()
    }
    /**
     * Returns without a dialog until onAvailableGroupsResult has stored groups for the focused
     * type; after that even an empty array is shown.
     */
    internal fun proceedGroups() {
        val items = groups[lastAddonTypeInFocus] ?: return
        assignActionsToPlans(items)
        AvailablePlansAlertController(
            activity,
            R.string.available_groups.stringFromRes(),
            "",
            null,
            items.toList(),
            false,
            {
                // A selected group fetches its plans, whose response reaches onAvailablePlanResult
                // through the routing table.
                val group = it as? AvailableGroup
                if (group != null) {
                    requestAvailableItems(group.id)
                }
            }
        ).show()
    }

    /**
     * Shows the plans of one group; selecting one goes to availablePlanOkCallback, and the
     * trailing lambda reopens the groups dialog.
     */
    private fun proceedAvailableItems(list: List<AvailablePlanViewModel>) {
        val addonItem = addonItems[lastAddonTypeInFocus] ?: return
        // Copied to an array because assignActionsToPlans takes an array; the rows are the same
        // objects as in list.
        val items: Array<out AvailablePlanViewModel> = list.toTypedArray()
        assignActionsToPlans(items)
        AvailablePlansAlertController(
            activity,
            addonItem.availableItemsTitle,
            "",
            null,
            list,
            false,
            {
                availablePlanOkCallback(it)
            }
        ) {
            proceedGroups()
        }.show()
    }

    /**
     * Anything other than an AvailablePlan, including null, ends the flow silently. The purchase
     * URL comes from the focused type, so the focus must still match the plan's type.
     */
    private fun availablePlanOkCallback(availablePlanViewModel: AvailablePlanViewModel?) {
        val addonItem = addonItems[lastAddonTypeInFocus] ?: return
        val url = addonItem.appendAddonUrl
        if (availablePlanViewModel !is AvailablePlan) {
            return
        }

        val availablePlan = availablePlanViewModel
        val id = availablePlan.addon_id
        // Only the first pricing is sent; a plan without pricings is sent with an empty price id.
        val priceId = availablePlan.pricings.firstOrNull()?.price_id ?: ""
        val addonGroupId = availablePlan.addon_group_id
        val message = String.format(R.string.confirm_pay_plan_question.stringFromRes(), availablePlan.name)
        AppUtils.getConfirmationDialog(activity, message) {
            val userStore = UserStore.instance
            val extensionId = userStore.extensionId
            val companyDomain = userStore.companyDomain
            val sipUser = userStore.sipUser
            val sipPassword = userStore.sipPassword
            activity.showProgressDialog()
            // Runs only after the user confirms. Its result is not in the routing table, so after
            // this the cached owned items stay as they were until another fetch.
            AppendAddonTask(
                object : TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        activity.hideProgressDialog()
                    }
                },
                sipUser,
                sipPassword,
                extensionId,
                priceId,
                id, addonGroupId, companyDomain, url
            ).execute()
        }.show()
    }

    /**
     * Adds actions by row type and the current focus. Keys set earlier on the same object are
     * never removed, so a row that was reassigned under different conditions keeps older actions.
     */
    private fun assignActionsToPlans(list: Array<out AvailablePlanViewModel>) {
        val paymentsAllowed = UserStore.instance.paymentsAllowed
        for (item in list) {
            if (item is Plan) {
                val plan = item
                // Stamps each owned plan with the focused type.
                plan.type = lastAddonTypeInFocus
                // A plan that is not "active" gets DELETE; an active one gets TOP_UP only for ESIM
                // with payments allowed.
                if (plan.status != "active") {
                    item.actions[PlanActions.DELETE] = {
                        deletePlanRequest(plan)
                    }
                } else if (paymentsAllowed && lastAddonTypeInFocus == AddonType.ESIM) {
                    item.actions[PlanActions.TOP_UP] = {
                        topupPlanRequest(plan)
                    }
                }

                // Example: an active, uninvoiced plan with two upgrades and payments allowed gets
                // UPGRADE; the same plan with alreadyInvoiced true does not.
                if (plan.upgrades.isNotEmpty() && paymentsAllowed && !plan.alreadyInvoiced && plan.status == "active")
                    item.actions[PlanActions.UPGRADE] = {
                        lastAddonIdToUpgrade = plan.id
                        proceedUpgrades(plan)
                    }

                // Invoiced plans get CANCEL_UPGRADE whatever their status, so a non-active
                // invoiced plan shows both DELETE and CANCEL_UPGRADE.
                if (plan.alreadyInvoiced) {
                    item.actions[PlanActions.CANCEL_UPGRADE] = {
                        cancelUpgradeRequest(plan)
                    }
                }
            } else if (item is AvailableGroup) {
                item.actions[PlanActions.OK] = {
                    requestAvailableItems((item).id)
                }
            } else if (item is AvailablePlan) {
                item.actions[PlanActions.OK] = {
                    availablePlanOkCallback(item)
                }
            } else if (item is UpgradeDataItem) {
                item.actions[PlanActions.OK] = {
                    upgradePlanRequest(item)
                }
            }
        }
    }

    /**
     * The dialog has no selection callback; upgrades act only through the OK actions that
     * assignActionsToPlans gives each UpgradeDataItem.
     */
    private fun proceedUpgrades(plan : Plan) {
        val data = plan.upgrades
        assignActionsToPlans(data)
        AvailablePlansAlertController(
            activity,
            R.string.available_upgrades.stringFromRes(),
            "",
            null,
            data.toList(),
            false,
            null
        )
            .show()
    }

    /**
     * openMyItemsAfterRequest is set only after confirmation. The result goes to
     * onPlanCancelResult, then requestMyItems, then myPlansCallback, which reopens the refreshed
     * owned list.
     */
    private fun deletePlanRequest(plan: Plan) {
        val id = plan.id

        AppUtils.getConfirmationDialog(activity, R.string.are_you_sure.stringFromRes()) {
            activity.showProgressDialog()
            openMyItemsAfterRequest = true
            CancelAddonTask(object : TaskCallbackAdapter() {
                override fun onPostExecute(result: TaskResult?) {
                    activity.hideProgressDialog()
                }
            }, id).execute()
        }.show()
    }

    /**
     * The plan id comes from lastAddonIdToUpgrade, not from item. A missing upgrade id or price is
     * sent as an empty string, and only the first price is used.
     */
    private fun upgradePlanRequest(item: UpgradeDataItem) {
        val message = String.format(R.string.confirm_pay_plan_question.stringFromRes(), item.name)
        AppUtils.getConfirmationDialog(activity, message) {
            activity.showProgressDialog()
            //executing upgrade task
            val userStore = UserStore.instance
            val extensionId = userStore.extensionId
            val sipUser = userStore.sipUser
            val sipPassword = userStore.sipPassword
            val companyDomain = userStore.companyDomain
            UpgradeServiceTask(
                object : TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        activity.hideProgressDialog()
                    }
                },
                extensionId.toString(),
                sipUser,
                sipPassword,
                lastAddonIdToUpgrade,
                item.id ?: "",
                item.prices?.firstOrNull()?.id ?: "",
                companyDomain
            ).execute()
        }.show()
    }

    /**
     * Follows the same confirm, cancel and refresh chain as deletePlanRequest, through the
     * CancelUpgradeTask entry in the routing table.
     */
    private fun cancelUpgradeRequest(plan: Plan) {
        val id = plan.id
        val userStore = UserStore.instance
        AppUtils.getConfirmationDialog(activity, R.string.are_you_sure.stringFromRes()) {
            val extensionId = userStore.extensionId
            val companyDomain = userStore.companyDomain
            val sipUser = userStore.sipUser
            val sipPassword = userStore.sipPassword

            activity.showProgressDialog()
            openMyItemsAfterRequest = true
            CancelUpgradeTask(
                object : TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        activity.hideProgressDialog()
                    }
                },
                extensionId.toString(), sipUser, sipPassword, id, companyDomain
            ).execute()
        }.show()
    }

    /**
     * Sends no plan id, only the user's credentials and the top-up path; its result is not routed,
     * so nothing is refreshed.
     */
    private fun topupPlanRequest(plan: Plan) {
        val message = String.format(R.string.confirm_pay_plan_question.stringFromRes(), plan.name)
        AppUtils.getConfirmationDialog(activity, message) {
            activity.showProgressDialog()
            val userStore = UserStore.instance
            val extensionId = userStore.extensionId
            val companyDomain = userStore.companyDomain
            val sipUser = userStore.sipUser
            val sipPassword = userStore.sipPassword
            TopupEsimTask(
                object : TaskCallbackAdapter() {
                    override fun onPostExecute(result: TaskResult?) {
                        activity.hideProgressDialog()
                    }
                },
                sipUser,
                sipPassword,
                extensionId,
                companyDomain,
                ApiPaths.instance.topupEsim
            ).execute()
        }.show()
    }

    /**
     * On success the plans of the group reach onAvailablePlanResult through the routing table.
     */
    private fun requestAvailableItems(groupId: String) {
        val userStore = UserStore.instance
        val extensionId = userStore.extensionId
        val companyDomain = userStore.companyDomain
        activity.showProgressDialog()
        GetAvailableAddonsOfGroupTask(object : TaskCallbackAdapter() {
            override fun onPostExecute(result: TaskResult?) {
                activity.hideProgressDialog()
            }
        }, groupId, extensionId, companyDomain).execute()
    }

    /**
     * A response of any other entity type is ignored, and no dialog opens.
     */
    internal fun onAvailablePlanResult(networkResponse: NetworkResponse) {
        val result = networkResponse.parsedEntity as? AvailablePlansResponse ?: return
        val plans = result.data
        proceedAvailableItems(plans.toList())
    }

    /**
     * Maps the response keys "sms", "plan", "did" and "eSim" to types. A missing key stores an
     * empty array, so proceedGroups then shows an empty dialog.
     */
    internal fun onAvailableGroupsResult(networkResponse: NetworkResponse) {
        (networkResponse.parsedEntity as? AvailableGroupsResponse)
            ?.let {
                groups[AddonType.SMS] = it.data["sms"] ?: emptyArray()
                groups[AddonType.PLAN] = it.data["plan"] ?: emptyArray()
                groups[AddonType.LOCAL_NUMBER] = it.data["did"] ?: emptyArray()
                groups[AddonType.ESIM] = it.data["eSim"] ?: emptyArray()
            }
    }

    /**
     * Ignores the response content and only refetches the owned items; the refreshed list reopens
     * because the caller set openMyItemsAfterRequest.
     */
    internal fun onPlanCancelResult(networkResponse: NetworkResponse) {
        requestMyItems()
    }

    /**
     * Replaces all four owned lists at once; a response of another entity type leaves the cache
     * and the reopen flag unchanged.
     */
    internal fun myPlansCallback(networkResponse: NetworkResponse) {
        (networkResponse.parsedEntity as? AvailableAddonsAndPackageUpgradesResponse)
            ?.let {
                myItems[AddonType.SMS] = it.data["sms"] ?: emptyArray()
                myItems[AddonType.PLAN] = it.data["plan"] ?: emptyArray()
                myItems[AddonType.LOCAL_NUMBER] = it.data["did"] ?: emptyArray()
                myItems[AddonType.ESIM] = it.data["eSim"] ?: emptyArray()

                if (openMyItemsAfterRequest) {
                    // Cleared before reopening, so later refreshes such as requestGroups do not
                    // pop the dialog up again.
                    openMyItemsAfterRequest = false
                    proceedMyItems()
                }
            }
    }
}
