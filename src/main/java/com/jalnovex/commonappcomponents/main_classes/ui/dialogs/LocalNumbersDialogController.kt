/*
 * Shows a popup listing the given addons, or only a "no local numbers" title when the array is
 * empty. show() builds an anonymous ListProtocol that fills recycled ExtrasItemPickerCell rows
 * from myAddons by position. It then picks the buttons from two things: whether the array is empty
 * and whether getLocalNumberAction was given. Tapping a row does nothing; only the optional action
 * button runs a callback.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.dialogs

import android.app.Activity
import android.view.View
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons.MyAddon
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ExtrasItemPickerCell

class LocalNumbersDialogController(
    val activity: Activity,
    val myAddons: Array<MyAddon>,
    val getLocalNumberAction: (() -> Unit)? = null ){


    fun show(){

        // Stays null when there are no addons, so the dialog shows no list.
        var listParams: PopupDialog.ListParams? = null
        val title: String
        if (myAddons.isNotEmpty()) {
            title = R.string.local_numbers.stringFromRes()
            val params = object : PopupDialog.ListProtocol {
                // The count always follows myAddons.size; the setter ignores writes.
                override var count: Int
                    get() = myAddons.size
                    set(value) {}

                override fun getView(
                    convertView: View?,
                    position: Int
                ): View {
                    // Reuses convertView only when it is an ExtrasItemPickerCell; null or any
                    // other view gets a new cell.
                    var cell: ExtrasItemPickerCell? = convertView as? ExtrasItemPickerCell
                    if (cell == null) {
                        cell = ExtrasItemPickerCell(activity)
                    }
                    val tmpString: String?
                    val item: MyAddon = myAddons[position]
                    cell.topTextView.text = item.name
                    // Show the number when present, otherwise the addon status
                    tmpString = item.number
                    // A null or empty number both fall back to the status, so the second line is
                    // never blank because of a missing number.
                    if (tmpString != null) {
                        if (tmpString.isNotEmpty()) {
                            cell.bottomTextView.text = tmpString
                        } else {
                            cell.bottomTextView.text = item.status
                        }
                    } else {
                        cell.bottomTextView.text = item.status
                    }
                    // Only the last row hides its divider, e.g. position 2 of 3 addons. Both
                    // branches set visibility because a recycled cell keeps its old value.
                    if (position == myAddons.size - 1) {
                        cell.line.visibility = View.INVISIBLE
                    } else {
                        cell.line.visibility = View.VISIBLE
                    }
                    return cell
                }

                // Row taps are ignored.
                override fun didSelect(position: Int) {}
            }
            listParams = PopupDialog.ListParams(
                params,
                false, false
            )
        } else {
            title = R.string.no_local_numbers.stringFromRes()
        }

        var buttons: Array<PopupDialog.ButtonParams> = arrayOf()

        // Button cases: no action and no addons gives only OK; no action with addons gives no
        // extra button; a given action always gives the get-local-number button.
        if( getLocalNumberAction == null ) {
            if( myAddons.isEmpty() )
                buttons += arrayOf(
                    PopupDialog.ButtonParams( "OK", false, false, false, {})
                )
        }
        else
            buttons += PopupDialog.ButtonParams(
                R.string.get_local_number.stringFromRes(),
                false, false, false, { getLocalNumberAction?.invoke()}
            )

        val cancelParams: PopupDialog.ButtonParams?
        if( getLocalNumberAction == null && myAddons.isEmpty() )
            cancelParams = null
        else
            cancelParams = PopupDialog.ButtonParams(
                R.string.cancel.stringFromRes(),
                false, true, false, { } )

        PopupDialog( activity,
            null,
            title,
            null,
            null,
            null,
            listParams,
            null,
            buttons,
            cancelParams ).show()

    }
}
