/*
 * Animates the height of a delete/select-all bar between zero and 50 dp, rewriting its layout
 * params on every frame; open state is read back from the measured height, so it reflects the size
 * after the last layout.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.animation.ValueAnimator
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.DeleteSelectAllView
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

class DeleteSelectAllController(val deleteSelectAllView: DeleteSelectAllView) {

    private val viewHeight = 50.dpToPx()

    /**
     * Any nonzero height, including a frame partway through an animation, counts as open.
     */
    val isOpen: Boolean
    get() {
        return deleteSelectAllView.measuredHeight != 0
    }

    private val TAG = "DeleteSelectAllController"

    fun open(open: Boolean) {
        Logger.d(TAG, "opening $open")
        val newHeight = if (open) viewHeight else 0
        // Starting from the measured height means a reversal mid-way continues from the current
        // size, for example 30 px back down to 0.
        val animator = ValueAnimator.ofInt(deleteSelectAllView.measuredHeight, newHeight)
        animator.addUpdateListener {
            setTopControlsHeight(it.animatedValue as Int)
        }
        animator.duration = 200
        animator.start()
    }

    private fun setTopControlsHeight(value: Int) {
        val lp = deleteSelectAllView.layoutParams
        lp.height = value
        // Reassigning layoutParams is what makes the view lay out again at the new height.
        deleteSelectAllView.layoutParams = lp
    }

}
