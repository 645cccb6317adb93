/*
 * Shows a PopupDialog listing plans, with one button for each distinct action that any plan
 * offers. show() gathers the action keys of all plans, builds a button for each and records it in
 * actionsToOptions. When the checked row changes, the list callback uses that map to hide or show
 * each button, depending on whether the checked plan has that action. Button lambdas and that
 * callback read the checked row through listParams.realList, which must be non-null by then. With
 * no plans and a noItemsMessage, the message replaces the title and no list is shown.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.dialogs

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.managers.PlansPurchaseManager
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ExtrasItemPickerCell

class AvailablePlansAlertController
(
    private val context: Activity,
    private val title: String,
    private val okTitle: String,
    private val noItemsMessage: String? = null,
    private val plans: List<PlansPurchaseManager.AvailablePlanViewModel>,
    private val hasOkButton: Boolean,
    private val okCallback: ((PlansPurchaseManager.AvailablePlanViewModel?) -> Unit)? = null,
    private val cancelCallback: (() -> Unit)? = null
    ) {


    private var popupDialog: PopupDialog? = null
    // A field rather than a local because the button lambdas and the selection callback read it
    // after show() returns.
    private var listParams: PopupDialog.ListParams? = null
    // Maps each action to its button so the selection callback can change that button's
    // visibility.
    private val actionsToOptions = mutableMapOf<PlansPurchaseManager.PlanActions, PopupDialog.ButtonParams>()

    public fun show() {

        var localTitle = title

        val buttons = arrayListOf<PopupDialog.ButtonParams>()
        // A set, so an action offered by several plans gets one button. With plan A {UPGRADE,
        // DELETE} and plan B {UPGRADE, TOP_UP}, three buttons are made: UPGRADE, DELETE and
        // TOP_UP.
        val availableActions = mutableSetOf<PlansPurchaseManager.PlanActions>()
        for (plan in plans) {
            for (action in plan.actions) {
                availableActions.add(action.key)
            }
        }
        // Radio buttons and selection are only enabled when at least one plan has an action to
        // run.
        val canSelect = availableActions.isNotEmpty()
        for (action in availableActions) {
            var actionTitle = ""
            var isDestructive = false
            when (action) {
                PlansPurchaseManager.PlanActions.UPGRADE -> {
                    actionTitle = com.jalnovex.commonappcomponents.R.string.upgrade.stringFromRes()
                }
                PlansPurchaseManager.PlanActions.DELETE -> {
                    actionTitle = com.jalnovex.commonappcomponents.R.string.decline2.stringFromRes()
                    isDestructive = true
                }
                PlansPurchaseManager.PlanActions.CANCEL_UPGRADE -> {
                    actionTitle = com.jalnovex.commonappcomponents.R.string.cancel_upgrade.stringFromRes()
                    isDestructive = true
                }
                PlansPurchaseManager.PlanActions.OK -> {
                    actionTitle = "OK"
                }
                PlansPurchaseManager.PlanActions.TOP_UP -> {
                    actionTitle = com.jalnovex.commonappcomponents.R.string.data_packages_top_up.stringFromRes()
                }
                else -> {}
            }

            // Each action button closes the dialog and is not bold. On press it runs that action
            // of the checked plan; if that plan has no such action, the map lookup gives null and
            // nothing runs.
            val actionParams = PopupDialog.ButtonParams(actionTitle, true, false, isDestructive, {
                val selectedPlan = plans[listParams!!.realList!!.checkedItemPosition]
                val selectedAction = selectedPlan.actions[action]
                selectedAction?.invoke()
            })
            buttons.add(actionParams)
            actionsToOptions[action] = actionParams
        }
        // The OK button always passes null to okCallback, never the checked plan.
        if (hasOkButton) {
            buttons.add(PopupDialog.ButtonParams(okTitle, action = {
                okCallback?.invoke(null) // Используем ?.invoke для безопасного вызова
            }))
        }

        var listProtocol: PopupDialog.ListProtocol? = null

        // With no plans and a no-items message, the title becomes that message and no list is
        // shown.
        if (plans.isEmpty() && noItemsMessage != null) {
            localTitle = noItemsMessage
            // Reset so a repeated show() does not keep a list from an earlier call.
            listParams = null

        } else {
            listProtocol = object : PopupDialog.ListProtocol {
                // The row count always comes from plans, and the setter ignores writes.
                override var count: Int
                    get() = plans.size
                    set(value) {}

                override fun getView(convertView: View?, position: Int): View {
                    // A recycled view is reused only if it is an ExtrasItemPickerCell; otherwise a
                    // new cell is made.
                    var cell = if (convertView is ExtrasItemPickerCell) convertView else null
                    if (cell == null) {
                        cell = ExtrasItemPickerCell(context = context)
                    }

                    cell.setPadding(0, 0,0, 5.dpToPx())

                    val plan = plans[position]
                    cell.topTextView.text = plan.name
                    cell.bottomTextView.text = plan.info
                    val layoutParams = cell.topTextView.layoutParams as LinearLayout.LayoutParams
                    // With empty info the second line is hidden and the name gets a 10dp top
                    // margin instead of 3dp.
                    if (plan.info.isEmpty()) {
                        layoutParams.topMargin = 10.dpToPx()
                        cell.bottomTextView.visibility = View.GONE
                    } else {
                        layoutParams.topMargin = 3.dpToPx()
                        cell.bottomTextView.visibility = View.VISIBLE
                    }
                    cell.topTextView.layoutParams = layoutParams
                    cell.button.visibility = View.GONE

                    // Without selection the radio button is hidden, the content is centered, and a
                    // 5dp left margin is added next to the 5dp right margin.
                    val mainHolderLayoutParams = cell.mainHolder.layoutParams as LinearLayout.LayoutParams
                    if (canSelect) {
                        cell.radioButton.visibility = View.VISIBLE
                        cell.mainHolder.gravity = Gravity.START
                        mainHolderLayoutParams.rightMargin = 5.dpToPx()
                    } else {
                        cell.radioButton.visibility = View.GONE
                        cell.mainHolder.gravity = Gravity.CENTER_HORIZONTAL
                        mainHolderLayoutParams.rightMargin = 5.dpToPx()
                        mainHolderLayoutParams.leftMargin = 5.dpToPx()
                    }
                    cell.mainHolder.layoutParams = mainHolderLayoutParams

                    // The last row's separator is made INVISIBLE rather than GONE, so it still
                    // takes up its space.
                    if (position == plans.size - 1) {
                        cell.line.visibility = View.INVISIBLE
                    } else {
                        cell.line.visibility = View.VISIBLE
                    }

                    return cell
                }

                // Left empty: button visibility is handled by the ListParams callback below.
                override fun didSelect(position: Int) {

                }
            }

            listParams = PopupDialog.ListParams(
                listProtocol, false, canSelect,canSelect, {
                    // Guards the indexing into plans below, which would fail on an empty list.
                    if (plans.isEmpty()) {
                        return@ListParams
                    }
                    val selectedPlan = plans[listParams!!.realList!!.checkedItemPosition]
                    // Example: if DELETE came from another plan and the checked plan offers only
                    // UPGRADE, the DELETE button is hidden and the UPGRADE button shown.
                    for ((action, params) in actionsToOptions) {
                        val actionButton = params.realButton
                        if (selectedPlan.actions[action] == null) {
                            // If the button view does not exist yet, the wanted visibility is
                            // stored in visibleOnAppear instead.
                            if (actionButton != null) {
                                actionButton.visibility = View.GONE
                            } else {
                                params.visibleOnAppear = false
                            }
                        } else {
                            if (actionButton != null) {
                                actionButton!!.visibility = View.VISIBLE
                            } else {
                                params.visibleOnAppear = true
                            }
                        }
                    }
            })
        }

        // localTitle is passed as the message, not as the title.
        popupDialog = PopupDialog(
            context,
            listParams = listParams,
            message = localTitle,
            buttons = buttons.toTypedArray(),
            cancelButtonParams = PopupDialog.ButtonParams(
                com.jalnovex.commonappcomponents.R.string.cancel.stringFromRes(),
                true,
                true,
                false,
                {
                    cancelCallback?.invoke()
                }
           )
        )

        popupDialog!!.show()
    }
}
