/*
 * Shows a popup listing plans, each row with a delete button, or a "no plans" title with one
 * button that calls okCallback. popupDialog is assigned in show() after the list adapter is built.
 * The delete listeners read it only when clicked, by which time it is set. Deleting dismisses the
 * dialog first and then passes that row's plan to deleteCallback.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.dialogs

import android.app.Activity
import android.view.View
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.plans.Plan
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ExtrasItemPickerCell

class MyPlansAlertController(
    private val context: Activity,
    private val title: String,
    private val plans: List<Plan>,
    private val okCallback: () -> Unit,
    private val deleteCallback: (plan: Plan) -> Unit ){

    /**
     * Assigned near the end of show(); every read happens later, inside click listeners.
     */
    private lateinit var popupDialog: PopupDialog

    fun show(){

        var listParams: PopupDialog.ListParams? = null
        val dialogTitle: String
        if (plans.isNotEmpty()) {
            dialogTitle = title
            val params = object : PopupDialog.ListProtocol {
                override var count: Int
                    get() = plans.size
                    set(value) {}

                override fun getView(
                    convertView: View?,
                    position: Int
                ): View {
                    var cell: ExtrasItemPickerCell? = convertView as? ExtrasItemPickerCell
                    if (cell == null) {
                        cell = ExtrasItemPickerCell(context)
                    }
                    val item = plans[position]

                    cell.topTextView.text = item.name

                    // String.format uses each value's string form, so a null term, period or
                    // status prints as "null".
                    cell.bottomTextView.text = String.format("%s %s, %s", item.term, item.period, item.status)

                    cell.button.visibility = View.VISIBLE
                    cell.button.text = R.string.delete.stringFromRes()
                    // The listener is replaced on each bind, so a recycled cell deletes the plan
                    // at its current position, not a stale one.
                    cell.button.setOnClickListener {
                        popupDialog.dismiss()
                        deleteCallback(item)
                    }

                    // Hides the divider only under the last plan; a recycled cell needs it reset
                    // to visible otherwise.
                    if (position == plans.size - 1) {
                        cell.line.visibility = View.INVISIBLE
                    }
                    else {
                        cell.line.visibility = View.VISIBLE
                    }
                    return cell
                }

                // Row taps are ignored; deletion happens only through the row button.
                override fun didSelect(position: Int) {}
            }
            listParams = PopupDialog.ListParams(
                params,
                false, false
            )
        } else {
            dialogTitle = R.string.no_plans.stringFromRes()
        }

        var buttons: Array<PopupDialog.ButtonParams> = arrayOf()

        // The get-new-plan button appears only when there are no plans. With plans, the dialog
        // gets no buttons and no cancel parameter.
        if( plans.isEmpty() )
            buttons += PopupDialog.ButtonParams(
                R.string.get_new_plan.stringFromRes(),
                false, false, false, {okCallback()}
            )

        popupDialog = PopupDialog( context,
            null,
            dialogTitle,
            null,
            null,
            null,
            listParams,
            null,
            buttons,
            null )

        popupDialog.show()
    }
}
