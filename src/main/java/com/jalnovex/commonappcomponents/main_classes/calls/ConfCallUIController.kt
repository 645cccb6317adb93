/*
 * Shows one row per conference call inside a scroll container and forwards each row's end and
 * private taps to a listener. addCall and removeCall change the list of CallCircleModel entries
 * and then call layoutConfCallViews. That method discards every row and builds fresh ConfCallView
 * instances, rebinding each call's InCallController to its new view. Rows are rebuilt only while
 * the list holds at least two calls.
 */
package com.jalnovex.commonappcomponents.main_classes.calls

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.ui.tools.ConfCallBlinkManager
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ConfCallView
import com.jalnovex.commonappcomponents.main_classes.utils.AndroidUtils

// mCirclesContainer is ScrollView, that contain only one LinearLayout
// with inCallInfo item for every arrived call
class ConfCallUIController(
    private val mCirclesContainer: ScrollView,
    private val mListener: ConfCallButtonsTapListener?
) {

    // this is the managed calls list
    private val calls: MutableList<CallCircleModel> = mutableListOf()
    val models: List<CallCircleModel> // this is the managed calls list
        get() = calls

    /**
     * Read once at construction, so the ScrollView must already contain its LinearLayout child by
     * then.
     */
    private val llContainer = mCirclesContainer.getChildAt(0) as LinearLayout

    fun layoutConfCallViews() {

        var callsSize = calls.size
        // With fewer than two calls the existing rows stay as they are, including the row that
        // remains after removeCall brings the count down to one.
        if (callsSize < 2) {
            return
        }

        llContainer.removeAllViews()

        val viewWidth = mCirclesContainer.width
        val scrollViewHeight = mCirclesContainer.height
        val viewHeight = AndroidUtils.dpToPx(C.appContext, 35F).toInt()
        // Example: if 35dp is 70px, four calls need 280px. A 300px ScrollView centres them, while
        // a 250px one pins them to the top so that they scroll.
        val linearLayoutHeight = viewHeight * callsSize
        // if linear layout height fits scroll view height
        val params = llContainer.layoutParams as FrameLayout.LayoutParams
        if (scrollViewHeight >= linearLayoutHeight) {
            // change gravity to center linear layout vertically
            params.gravity = Gravity.CENTER
        } else {
            params.gravity = Gravity.TOP
        }
        llContainer.layoutParams = params

        // views are added from the last call to the first one
        while (callsSize --> 0) {
            val call = calls[callsSize]
            val layoutParams = LinearLayout.LayoutParams(viewWidth, viewHeight)
            layoutParams.topMargin = 0
            val view = ConfCallView(mCirclesContainer.context)
            view.layoutParams = layoutParams
            call.confCallView = view
            // The controller's text view and blink manager are replaced on every rebuild.
            // setUserInfo and updateUIAccordingToState run only after the row has been added to
            // the container.
            call.inCallController.tvDisplayName = view.callerTextView
            call.inCallController.confCallBlinkManager = ConfCallBlinkManager(view.callerTextView)
            llContainer.addView(view)
            call.inCallController.setUserInfo()
            call.inCallController.updateUIAccordingToState()
            call.confCallView!!.endButton.setOnClickListener {
                mListener?.onConfCallEndClick(call.identifier)
            }
            call.confCallView!!.toPrivate.setOnClickListener {
                mListener?.onConfCallPrivateClick(call.identifier)
            }
        }

    }

    /**
     * Existing identifiers are not checked, so a duplicate gets its own row, and removeCall
     * removes only the first match.
     */
    fun addCall(identifier: String, callController: InCallController) {

        calls.add(CallCircleModel(identifier, callController))
        layoutConfCallViews()

    }

    fun removeCall(identifier: String) {

        val foundedCircle = calls.firstOrNull {
            it.identifier == identifier
        }
        if (foundedCircle != null) {
            llContainer.removeView(foundedCircle.confCallView)
            // Unknown identifiers are ignored. The removed call's controller is invalidated before
            // the remaining rows are rebuilt.
            foundedCircle.inCallController.invalidate()
            calls.remove(foundedCircle)
            layoutConfCallViews()
        }

    }

    fun getCallsCount(): Int {
        return calls.size
    }


    interface ConfCallButtonsTapListener {
        fun onConfCallEndClick(uuid: String)
        fun onConfCallPrivateClick(uuid: String)
    }

    class CallCircleModel(
        var identifier: String,
        var inCallController: InCallController,
    ) {
        var confCallView: ConfCallView? = null
    }

}
