/*
 * Builds a vertical strip of delete and cancel buttons, appends it to viewToAddTo, and slides it
 * open or shut by animating its height. Construction creates the buttons in display order, and
 * their number depends on the mode. The owner flips isActive, which drives the private height
 * animation. The owner reads the exposed button fields to attach click handlers and calls
 * setButtonEnabled to dim them. A single stored animator lets a new request cancel one that is
 * still running, so the strip can reverse direction midway.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.animation.ValueAnimator
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

class ChatGroupSelectionControlsController(val activity: Activity, val mode: Mode, val viewToAddTo: ViewGroup, val viewToDisappear: View) {
    /**
     * Every assignment starts an open or close animation, even when the value is unchanged. `open`
     * decides whether any animation is needed.
     */
    var isActive = false
        set(active) {
            field = active
            open(active)
        }

    private var heightAnimator: ValueAnimator? = null

    private val buttonHeight = 45.dpToPx()
    /**
     * This is the fully open height. CHAT mode adds four buttons (delete for me, delete for
     * everyone, delete all, cancel), giving 4 × 45dp = 180dp. SIP_IM mode adds three buttons
     * (delete, delete all, cancel), giving 135dp.
     */
    private val totalHeight = buttonHeight * (if (mode == Mode.CHAT) 4 else 3)
    val controlsView = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        // The strip starts at zero height, so it is collapsed until isActive becomes true.
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0)
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Colors.white1.colorFromRes(activity))
    }

    /**
     * Which of these fields is non-null depends on mode. deleteForMeButton and deleteForAllButton
     * are set only in CHAT mode, and deleteButton only in SIP_IM mode. deleteAllButton and
     * cancelButton are always set.
     */
    var deleteForMeButton: View? = null
    var deleteForAllButton: View? = null
    var deleteButton: View? = null
    var deleteAllButton: View? = null
    var cancelButton: View? = null

    init {
        if (mode == Mode.CHAT) {
            deleteForMeButton = createButtonAndAdd(R.string.delete_for_me.stringFromRes(), Colors.red1.colorFromRes(activity))
            deleteForAllButton = createButtonAndAdd(R.string.delete_for_everyone.stringFromRes(), Colors.red1.colorFromRes(activity))
        } else {
            deleteButton = createButtonAndAdd(R.string.delete.stringFromRes(), Colors.red1.colorFromRes(activity))
        }

        deleteAllButton = createButtonAndAdd(R.string.delete_all.stringFromRes(), Colors.main_with_dark_mode.colorFromRes(activity))
        cancelButton = createButtonAndAdd(R.string.cancel.stringFromRes(), Colors.main_with_dark_mode.colorFromRes(activity))

        // The strip is added to the parent at construction, still at height zero.
        viewToAddTo.addView(controlsView)
    }

    fun setButtonEnabled(button: View, enabled: Boolean) {
        button.isEnabled = enabled
        // Besides blocking clicks, the button is faded to 30% opacity so the disabled state is
        // visible.
        button.alpha = if (enabled) 1f else .3f
    }

    private fun createButtonAndAdd(text: String, textColor: Int): View {
        val button = TextView(activity)
        button.setClickable(true, false)
        button.gravity = Gravity.CENTER
        button.text = text
        button.setTextColor(textColor)
        button.textSize = 16f
        // Each button has a fixed height of buttonHeight, so totalHeight is exactly enough for all
        // of them.
        button.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight)
        controlsView.addView(button)
        return button
    }

    private fun open(open: Boolean) {
        // Animations start from the last measured height. A reversal midway therefore continues
        // from where the strip is now instead of jumping to an end.
        val currentHeight = controlsView.measuredHeight
        // When no animation is running, any non-zero measured height counts as open; a running
        // animation is cancelled and replaced by one towards the new target.
        val animating = heightAnimator?.isRunning == true
        if (!animating && (open && currentHeight > 0 || !open && currentHeight == 0)) {
            return
        }
        heightAnimator?.cancel()
        Logger.d("CheckboxHelper", "opening $open")
        val anim = ValueAnimator.ofInt(currentHeight, if (open) totalHeight else 0)
        anim.addUpdateListener { valueAnimator -> setHeight(valueAnimator.animatedValue as Int) }
        // 200 ms covers the full travel when the strip starts from zero. A reversal from a partial
        // height takes the same 200 ms over a shorter distance.
        anim.duration = 200
        heightAnimator = anim
        anim.start()
    }

    /**
     * Reassigning the layout params makes the view lay out again at the new height on each
     * animation frame.
     */
    private fun setHeight(heightToSet: Int) {
        val layoutParams = controlsView.layoutParams
        layoutParams.height = heightToSet
        controlsView.layoutParams = layoutParams
    }


    enum class Mode {
        CHAT, SIP_IM
    }
}
