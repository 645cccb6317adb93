/*
 * Lays out six fixed-size round call-control buttons in a three-row, two-column table and keeps
 * each button reachable by its tag constant. The constructor walks buttonModels in order and
 * starts a new row at DIALPAD and MIKE. getButton records each button in buttonsMap, which the
 * named getters read back. The table stretches all columns and gives rows equal weight, so cells
 * share space evenly while each button stays 75 dp and centered.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.in_call

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TableLayout
import android.widget.TableRow
import androidx.appcompat.widget.AppCompatImageButton
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx

class InCallButtonsHolder(context: Context): TableLayout(context) {
    /**
     * Pairs a drawable resource with one of the tag constants below; that tag becomes the button's
     * tag, its id and its key in buttonsMap.
     */
    class ButtonModel(val iconRes: Int, val tag: Int)

    companion object {
        const val CALL_TRANSFER = 0
        const val CONF_CALL = 1
        const val DIALPAD = 2
        const val HOLD = 3
        const val MIKE = 4
        const val SPEAKER = 5
        /**
         * Order matters here, because init places buttons row by row in this order and splits rows
         * before DIALPAD and MIKE.
         */
        val buttonModels = arrayOf(
            ButtonModel(Images.call_transfer_disabled, CALL_TRANSFER),
            ButtonModel(Images.conf_call_disabled, CONF_CALL),
            ButtonModel(Images.dialpad_icon_disabled, DIALPAD),
            ButtonModel(Images.pause_icon_disabled, HOLD),
            ButtonModel(Images.microfon_icon_disabled, MIKE),
            ButtonModel(Images.speaker_thumb_enabled, SPEAKER)
        )
    }

    val buttonsMap = mutableMapOf<Int, ImageButton>()

    /**
     * Each getter asserts non-null, so it throws if its tag has no entry in buttonsMap, as happens
     * when a model is dropped from buttonModels.
     */
    val callTransfer: ImageButton
        get() = buttonsMap[CALL_TRANSFER]!!
    val confCall: ImageButton
        get() = buttonsMap[CONF_CALL]!!
    val dialpad: ImageButton
        get() = buttonsMap[DIALPAD]!!
    val hold: ImageButton
        get() = buttonsMap[HOLD]!!
    val mike: ImageButton
        get() = buttonsMap[MIKE]!!
    val speaker: ImageButton
        get() = buttonsMap[SPEAKER]!!

    init {
        isStretchAllColumns = true
        // The first row exists before the loop, so CALL_TRANSFER and CONF_CALL land in it, while
        // DIALPAD with HOLD and MIKE with SPEAKER fill rows two and three.
        var tableRow = getTableRow()
        for (buttonModel in buttonModels) {
            // Dialpad and mike each start a new row
            if (buttonModel.tag == DIALPAD || buttonModel.tag == MIKE) {
                tableRow = getTableRow()
            }
            tableRow.addView(getButton(buttonModel))
        }
    }

    private fun getTableRow(): TableRow {
        val row = TableRow(context)
        // Zero height with weight 1 splits the table's height equally among the three rows.
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        params.weight = 1f
        row.layoutParams = params
        addView(row)
        return row
    }

    private fun getButton(model: ButtonModel): View {
        val button = AppCompatImageButton(context)
        button.setImageResource(model.iconRes)
        button.tag = model.tag
        button.setBackgroundResource(Images.dark_gray_circle_shape)
        buttonsMap[model.tag] = button
        val size = 75.dpToPx()
        val buttonParams = FrameLayout.LayoutParams(size, size)
        buttonParams.gravity = Gravity.CENTER
        button.layoutParams = buttonParams
        button.id = model.tag
        // The button sits inside a frame that centers it, so the table can size the cell while the
        // button keeps its 75 dp size.
        val layout = FrameLayout(context)
        layout.addView(button)
        val params = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        layout.layoutParams = params
        return layout
    }
}
