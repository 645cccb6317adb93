/*
 * Shows a PopupDialog titled with the select-number string, with one ChoosePhoneCell row for each
 * entry in numbers. show() builds a new dialog on every call and keeps no reference to it.
 * Selecting a row passes its index into numbers to onSelectAction.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.dialogs

import android.app.Activity
import android.view.View
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.ChoosePhoneCell

public class ChooseNumberDialogController
(
    val activity: Activity,
    val numbers: Array<String>,
    val onSelectAction: ((Int) -> Unit)
    ) {
    public fun show() {
        PopupDialog(
            activity, title = R.string.select_number.stringFromRes(), listParams = PopupDialog.ListParams(
                object : PopupDialog.ListProtocol {
                    // The row count is always numbers.size; the setter ignores writes.
                    override var count: Int
                        get() = numbers.size
                        set(value) {}

                    override fun getView(convertView: View?, position: Int): View {

                        // A recycled view is reused only if it is a ChoosePhoneCell; otherwise a
                        // new cell is made with the activity as its context.
                        var cell = if (convertView is ChoosePhoneCell) convertView else null
                        if (cell == null) {
                            val context = activity
                            cell = ChoosePhoneCell(context)
                        }

                        cell.numberTextView.text = numbers[position]

                        return cell
                    }

                    // The position is the index into numbers, so the caller looks up the chosen
                    // string itself.
                    override fun didSelect(position: Int) {
                        onSelectAction.invoke(position)
                    }
                },
                true, true
            )
        ).show()
    }
}
