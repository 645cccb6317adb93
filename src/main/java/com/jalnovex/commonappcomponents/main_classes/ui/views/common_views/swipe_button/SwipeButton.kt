/*
 * A RelativeLayout that, after its first layout pass, builds a draggable slider in its centre, a
 * left and a right target, and three blinking arrows on each side, then hands all of them to
 * ButtonsAnimations. Touch events on the slider move it by changing its left and top margins.
 * Reaching the left target at the left bound calls onDecline, and reaching the right target calls
 * onAccept, at most once per gesture. mXDelta, mYDelta, mDragState and mSwipeCompleted carry state
 * from ACTION_DOWN to later moves, so DOWN must come before MOVE.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.ButtonsAnimations
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.utils.animations_utils.Animations

/**
 * The view is its own touch listener but attaches itself only to the slider, so every event in
 * onTouch concerns the slider.
 */
class SwipeButton : RelativeLayout, View.OnTouchListener {

    /**
     * Offset from the raw pointer position to the slider's margins, recorded on ACTION_DOWN;
     * subtracting it on MOVE keeps the grabbed point under the finger.
     */
    private var mXDelta = 0
    private var mYDelta = 0

    private var mLeftView: View? = null
    private var mRightView: View? = null
    private var mSlidingButton: View? = null

    /**
     * Null until the first ACTION_DOWN; animateAccordingToState only compares against it.
     */
    private var mDragState: DragState? = null
    /**
     * Reset on ACTION_DOWN so the listener fires at most once per gesture, even though MOVE keeps
     * arriving while the slider is held at a target.
     */
    private var mSwipeCompleted = false

    private var mDensity = 0f
    /**
     * sizes in dp which are later multiplied by mDensity
     */
    private val mSizeSliderDp = 90
    private val mSizeRightDp = 40
    private val mSizeLeftDp = 50
    /**
     * Passed to ButtonsAnimations and used by the bound checks, which reserve half of the slider's
     * scaled growth on each side.
     */
    private val mScaleFactor = 1.2f
    private var mListener: SwipeButtonListener? = null

    private var mButtonsAnimations: ButtonsAnimations? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        val thisView = this
        // Sizes and margins depend on this view's width and height, which are zero before layout;
        // the listener removes itself first so the children are built only once.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                thisView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                mDensity = context.resources.displayMetrics.density
                val sizeSlider = (mSizeSliderDp * mDensity).toInt()
                val sizeRight = (mSizeRightDp * mDensity).toInt()
                val sizeLeft = (mSizeLeftDp * mDensity).toInt()
                val sizeSliderWithScale = (mScaleFactor * sizeSlider).toInt()
                mLeftView = View(context)
                val leftLayoutParams = LayoutParams(sizeLeft, sizeLeft)
                leftLayoutParams.leftMargin =
                    (sizeSliderWithScale - sizeLeft) / 2
                leftLayoutParams.topMargin =
                    thisView.height / 2 - sizeLeft / 2
                mLeftView!!.layoutParams = leftLayoutParams
                mLeftView!!.setBackgroundResource(Images.phone_tube_big_red)
                mRightView = View(context)
                val rightLayoutParams = LayoutParams(
                    sizeRight,
                    sizeRight)
                rightLayoutParams.addRule(ALIGN_PARENT_END)
                // Mirrors the left target from the end edge: (216 - 80) / 2 = 68 at density 2.
                rightLayoutParams.rightMargin =
                    (sizeSliderWithScale - sizeRight) / 2
                rightLayoutParams.topMargin =
                    thisView.height / 2 - sizeRight / 2
                mRightView!!.layoutParams = rightLayoutParams
                mRightView!!.setBackgroundResource(Images.phone_tube_big_green)
                mSlidingButton = View(context)
                val sliderLayoutParams = LayoutParams(sizeSlider, sizeSlider)
                sliderLayoutParams.topMargin =
                    thisView.height / 2 - sizeSlider / 2
                // The slider starts horizontally centred; with width 1080 and a 180px slider,
                // leftMargin = 450.
                sliderLayoutParams.leftMargin =
                    thisView.width / 2 - sizeSlider / 2
                mSlidingButton!!.layoutParams = sliderLayoutParams
                mSlidingButton!!.setOnTouchListener(thisView)
                mSlidingButton!!.setBackgroundResource(Images.phone_tube_big_white_black_bg)

                // three blinking arrows on each side of the slider, filling 80% of the gap
                val gap = sliderLayoutParams.leftMargin - leftLayoutParams.leftMargin - sizeLeft
                // Integer math in the example gives span 233, width 58, height 96, free space 59,
                // spacing 29 and step 87.
                val arrowsSpan = (gap * 0.8).toInt()
                val arrowWidth = arrowsSpan / 4
                val arrowHeight = (arrowWidth / 0.6).toInt()
                val freeSpace = gap - arrowsSpan
                val arrowSpacing = (arrowsSpan - arrowWidth * 3) / 2
                val arrowStep = arrowWidth + arrowSpacing
                // The first left arrow sits nearest the slider: 158 + 292 - 29 - 58 = 363, then
                // 276 and 189 as it steps left.
                var arrowLeft = leftLayoutParams.leftMargin + sizeLeft + gap - freeSpace / 2 - arrowWidth
                var delay = 0
                for (index in 0 until 3) {
                    val arrow = View(context)
                    val arrowParams = LayoutParams(arrowWidth, arrowHeight)
                    arrowParams.addRule(CENTER_VERTICAL)
                    arrowParams.leftMargin = arrowLeft
                    arrow.layoutParams = arrowParams
                    arrow.setBackgroundResource(Images.left_arrow_red)
                    addView(arrow)
                    arrowLeft -= arrowStep
                    // Each later arrow starts 200 ms after the previous one, so the blink runs in
                    // sequence away from the slider.
                    Handler(Looper.getMainLooper()).postDelayed({
                        Animations.assignAlphaAnimationInfinite(arrow, 600L, 0.1f, 1.0f, null)
                    }, delay.toLong())
                    delay += 200
                }
                // The right arrows start at the slider's right edge plus the free space: 450 + 180
                // + 59 = 689, then 776 and 863.
                var arrowRight = sliderLayoutParams.leftMargin + sizeSlider + freeSpace
                delay = 0
                for (index in 0 until 3) {
                    val arrow = View(context)
                    val arrowParams = LayoutParams(arrowWidth, arrowHeight)
                    arrowParams.addRule(CENTER_VERTICAL)
                    arrowParams.leftMargin = arrowRight
                    arrow.layoutParams = arrowParams
                    arrow.setBackgroundResource(Images.right_arrow_green)
                    addView(arrow)
                    arrowRight += arrowStep
                    Handler(Looper.getMainLooper()).postDelayed({
                        Animations.assignAlphaAnimationInfinite(arrow, 600L, 0.1f, 1.0f, null)
                    }, delay.toLong())
                    delay += 200
                }

                // Added after the arrows, with the slider last, so the slider is drawn above the
                // targets and the arrows.
                addView(mLeftView)
                addView(mRightView)
                addView(mSlidingButton)
                // The touch listener is set earlier in this same main-thread callback, so no touch
                // can reach onTouch before this field is assigned.
                mButtonsAnimations =
                    ButtonsAnimations(mSlidingButton, mLeftView,
                        mRightView, mScaleFactor)
                mButtonsAnimations!!.startPulsation()
            }
        })
    }

    fun setListener(listener: SwipeButtonListener?) {
        mListener = listener
    }

    /**
     * Raw screen coordinates are used so the slider's own movement does not shift the reference
     * frame. Every event is consumed.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val motionEvent = event.action
        val x = event.rawX
        val y = event.rawY
        when (motionEvent and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                val lParams = mSlidingButton!!.layoutParams as LayoutParams
                mXDelta = (x - lParams.leftMargin).toInt()
                mYDelta = (y - lParams.topMargin).toInt()
                mDragState = DragState.OUTSIDE
                mSwipeCompleted = false
                mButtonsAnimations!!.endPulsation()
                mButtonsAnimations!!.animateStartDrag()
            }
            // Releasing inside a target plays that target's out animation. The slider's margins
            // are not changed here.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_HOVER_EXIT -> {

                mButtonsAnimations!!.animateEndDrag()

                if (mDragState == DragState.INSIDE_LEFT) {
                    mButtonsAnimations!!.animateOutLeft()
                } else if (mDragState == DragState.INSIDE_RIGHT) {
                    mButtonsAnimations!!.animateOutRight()
                }
                mDragState = DragState.IDLE
            }
            MotionEvent.ACTION_MOVE -> {
                var allowLeft: Boolean
                var allowTop: Boolean
                val layoutParams = mSlidingButton!!.layoutParams as LayoutParams
                val desiredX = x.toInt() - mXDelta
                val desiredY = y.toInt() - mYDelta
                allowLeft = leftMarginAllowed(desiredX)
                allowTop = topMarginAllowed(desiredY)

                // The left target takes precedence; the right check runs only when the slider is
                // not inside the left one.
                val isInsideLeft = checkInsideLeft()
                val isInsideRight = !isInsideLeft && checkInsideRight()
                animateAccordingToState(isInsideLeft, isInsideRight)
                // A gesture completes only when the horizontal move is blocked by the bounds while
                // inside a target. It returns before updating margins, so the slider stays at its
                // last allowed position.
                if (!allowLeft && isInsideLeft) {
                    if (!mSwipeCompleted) {
                        mSwipeCompleted = true
                        mListener?.onDecline()
                    }
                    return true
                } else if (!allowLeft && isInsideRight) {
                    if (!mSwipeCompleted) {
                        mSwipeCompleted = true
                        mListener?.onAccept()
                    }
                    return true
                }

                // Each axis is checked on its own, so a blocked axis keeps its old margin while
                // the other still follows the finger.
                layoutParams.leftMargin = if (allowLeft) desiredX else layoutParams.leftMargin
                layoutParams.topMargin = if (allowTop) desiredY else layoutParams.topMargin
                layoutParams.bottomMargin = 0
                layoutParams.rightMargin = 0
                mSlidingButton!!.layoutParams = layoutParams
                invalidate()
            }
        }
        return true
    }

    /**
     * Allows a margin only if the slider, scaled around its centre, stays strictly inside the
     * parent. With 180px scaling to 216 (18 per side) and width 1080, 10 fails (10 - 18 < 0), 880
     * passes (880 + 216 - 18 = 1078) and 882 fails (1080 is not below 1080).
     */
    private fun leftMarginAllowed(desiredLeftMargin: Int): Boolean {
        val parentWidth = width
        val phoneWidth = mSlidingButton!!.width
        val phoneWidthWithScale = (mScaleFactor * phoneWidth).toInt()
        val marginToLeftAdd = (phoneWidthWithScale - phoneWidth) / 2
        val marginBorder1WithCorrections = desiredLeftMargin - marginToLeftAdd
        val marginBorder2WithCorrections =
            desiredLeftMargin + phoneWidthWithScale - marginToLeftAdd
        return marginBorder1WithCorrections > 0 && marginBorder2WithCorrections < parentWidth
    }

    /**
     * The same rule as leftMarginAllowed, applied to the slider's height and the parent's height.
     */
    private fun topMarginAllowed(desiredTopMargin: Int): Boolean {
        val parentHeight = height
        val phoneHeight = mSlidingButton!!.height
        val phoneHeightWithScale = (mScaleFactor * phoneHeight).toInt()
        val marginToTopAdd = (phoneHeightWithScale - phoneHeight) / 2
        val marginBorder1WithCorrections = desiredTopMargin - marginToTopAdd
        val marginBorder2WithCorrections =
            desiredTopMargin + phoneHeightWithScale - marginToTopAdd
        return marginBorder1WithCorrections > 0 && marginBorder2WithCorrections < parentHeight
    }

    /***
     * Function that check if center of mSlidingButton is located within mLeftView
     * It is safe to call it after mSlidingButton is inflated and added to parent
     * @return false if center is outside mLeftView, true if center is inside mLeftView
     */
    private fun checkInsideLeft(): Boolean {
        // View.x and View.y include translation, so this measures where the slider is drawn rather
        // than only its layout position.
        val phoneX = mSlidingButton!!.x.toInt()
        val phoneY = mSlidingButton!!.y.toInt()
        val phoneCenterY =
            phoneY + mSlidingButton!!.height / 2
        val leftX = mLeftView!!.x.toInt()
        val leftY = mLeftView!!.y.toInt()
        val leftWidth = mLeftView!!.width
        val leftHeight = mLeftView!!.height
        // Horizontally, only the slider's left edge must pass the target's right edge. Vertically,
        // the slider's centre must lie strictly inside the target's height.
        return if (phoneX < leftX + leftWidth && phoneCenterY > leftY && phoneCenterY < leftY + leftHeight) {
            true
        } else false
    }

    private fun checkInsideRight(): Boolean {
        val phoneX = mSlidingButton!!.x.toInt()
        val phoneRightX = phoneX + mSlidingButton!!.width
        val phoneY = mSlidingButton!!.y.toInt()
        val phoneCenterY =
            phoneY + mSlidingButton!!.height / 2
        val rightX = mRightView!!.x.toInt()
        val leftY = mLeftView!!.y.toInt()
        val leftHeight = mLeftView!!.height
        // Horizontally, the slider's right edge must pass the right target's left edge.
        return if (phoneRightX > rightX && phoneCenterY > leftY && phoneCenterY < leftY + leftHeight) {
            true
        } else false
    }

    /**
     * Entering a target plays its reached animation once and records the state. Staying inside
     * matches no branch, and leaving both targets plays the matching out animation and sets
     * OUTSIDE.
     */
    private fun animateAccordingToState(isInsideLeft: Boolean, isInsideRight: Boolean) {
        if (mDragState != DragState.INSIDE_LEFT && isInsideLeft) {
            //we just entered left
            mDragState = DragState.INSIDE_LEFT
            mButtonsAnimations!!.animateReachedLeft()
        } else if (mDragState != DragState.INSIDE_RIGHT && isInsideRight) {
            //we just entered right
            mDragState = DragState.INSIDE_RIGHT
            mButtonsAnimations!!.animateReachedRight()
        } else if (!isInsideLeft && !isInsideRight) {
            //we just left left area or we left right area
            if (mDragState == DragState.INSIDE_LEFT) {
                mButtonsAnimations!!.animateOutLeft()
            } else if (mDragState == DragState.INSIDE_RIGHT) {
                mButtonsAnimations!!.animateOutRight()
            }
            mDragState = DragState.OUTSIDE
        }
    }

    /**
     * OUTSIDE is set when a touch starts and IDLE when it ends.
     */
    private enum class DragState {
        OUTSIDE, INSIDE_LEFT, INSIDE_RIGHT, IDLE
    }

    /**
     * onDecline comes from the left target and onAccept from the right one, each at most once per
     * gesture.
     */
    interface SwipeButtonListener {
        fun onAccept()
        fun onDecline()
    }

    companion object {
        val TAG: String = SwipeButton::class.java.simpleName
    }
}
