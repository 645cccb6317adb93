/*
 * Shows an incoming-call screen on a RingingView and forwards the user's answer to the hosting
 * activity. newInstance stores only the call's UUID and a Mode. onViewCreated looks the call up in
 * CallsKeeper to fill in the caller details, and uses the Mode to choose between the swipe control
 * and the second-call buttons. The activity must implement OnAcceptDeclineListener; it is taken in
 * onActivityCreated and dropped in onDestroy. Every view getter goes through mainView, so
 * onCreateView must run before any of them is read.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.calls.CallsKeeper
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.swipe_button.SwipeButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.ringing.RingingView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.ringing.SecondCallButtonsHolder
import com.jalnovex.commonappcomponents.main_classes.utils.Ringer

class RingingFragment : Fragment(), SwipeButton.SwipeButtonListener, View.OnClickListener {

    protected var mView: View? = null
    lateinit var mainView: RingingView
    protected var mListener: OnAcceptDeclineListener? = null

    /**
     * Each getter reads mainView again on every access, so reading one before onCreateView throws,
     * because mainView is lateinit and still unassigned.
     */
    val mTvCallerFullName: TextView
        get() = mainView.topAreaHolder.callerTextView
    val mIvCallerAvatar: ImageView
        get() = mainView.topAreaHolder.avatarImageView
    val mSecondCallButtonsHolder: View
        get() = mainView.secondCallButtons
    val mBtnHoldAndAcceptBtn: Button
        get() = mainView.secondCallButtons.holdAndAccept
    val mBtnEndAndAccept: Button
        get() = mainView.secondCallButtons.endAndAccept
    val mBtnDecline: Button
        get() = mainView.secondCallButtons.decline
    val mBtnEndHeldAndAccept: Button
        get() = mainView.secondCallButtons.endHeldAndAccept
    val mSwipeButton: SwipeButton
        get() = mainView.swipeButton

    /**
     * Stays -1 when no call matches the UUID in the arguments.
     */
    protected var mContactId: Long = -1
    protected var mDisplayNumber: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = arguments
        if (arguments != null) {
            val callUuid = arguments.getString(CALL)
            // If the lookup returns null, the caller fields keep whatever RingingView shows, but
            // the mode handling below still runs.
            val call = CallsKeeper.findCallByUUID(callUuid)
            if (call != null) {
                mContactId = call.contactId
                mDisplayNumber = call.displayNumber
                mTvCallerFullName.text = call.displayName
                // For example, a call with withVideo true gets the video_call string and any other
                // call gets audio_call.
                mainView.topAreaHolder.incomingCallTextView.text =
                    (if (call.withVideo) R.string.video_call else R.string.audio_call).stringFromRes()
                if (call.displayPhoto != null) {
                    mIvCallerAvatar.setImageURI(Uri.parse(call.displayPhoto))
                }
            }

            // newInstance accepts a null mode, which falls to the empty else branch and leaves
            // visibilities as RingingView set them.
            val mode: Mode? = arguments.getSerializable(MODE) as Mode?
            when (mode) {
                Mode.FIRST_CALL -> {
                    mSwipeButton.visibility = View.VISIBLE
                    mSecondCallButtonsHolder.visibility = View.GONE
                }

                Mode.SECOND_CALL -> {
                    mSwipeButton.visibility = View.GONE
                    mSecondCallButtonsHolder.visibility = View.VISIBLE
                    // SECOND_CALL offers hold-and-accept and THIRD_CALL offers end-held-and-accept
                    // instead. Neither branch changes the decline or end-and-accept buttons.
                    mBtnHoldAndAcceptBtn.visibility = View.VISIBLE
                    mBtnEndHeldAndAccept.visibility = View.GONE
                }

                Mode.THIRD_CALL -> {
                    mSwipeButton.visibility = View.GONE
                    mSecondCallButtonsHolder.visibility = View.VISIBLE
                    mBtnEndHeldAndAccept.visibility = View.VISIBLE
                    mBtnHoldAndAcceptBtn.visibility = View.GONE
                }

                else -> {}
            }
        }

        // Listeners are attached even when there are no arguments.
        mSwipeButton.setListener(this)
        mBtnDecline.setOnClickListener(this)
        mBtnHoldAndAcceptBtn.setOnClickListener(this)
        mBtnEndHeldAndAccept.setOnClickListener(this)
        mBtnEndAndAccept.setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = RingingView(requireActivity())
        mView = mainView
        return mView
    }

    override fun onDecline() {
        // Skips both the listener and the ringer while the activity is finishing or already
        // destroyed.
        if (requireActivity().isFinishing || requireActivity().isDestroyed)
            return
        // The listener is told first and the ringer is stopped afterwards.
        mListener!!.onDecline()
        Ringer.getRinger(requireActivity()).stopRing()
    }

    override fun onAccept() {
        if (requireActivity().isFinishing || requireActivity().isDestroyed)
            return
        mListener!!.onAccept()
        Ringer.getRinger(requireActivity()).stopRing()
    }

    /**
     * Dispatches on the view id, matched against the constants in SecondCallButtonsHolder. Any
     * other id is ignored.
     */
    override fun onClick(v: View) {
        // ids of the second-call buttons
        when (v.id) {
            SecondCallButtonsHolder.END_HELD_AND_ACCEPT -> mListener!!.onEndHeldAndAccept()
            SecondCallButtonsHolder.HOLD_END_ACCEPT -> mListener!!.onHoldAndAccept()
            SecondCallButtonsHolder.DECLINE -> mListener!!.onDecline()
            SecondCallButtonsHolder.END_AND_ACCEPT -> mListener!!.onEndAndAccept()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Fails at once if the host activity cannot receive the callbacks.
        if (activity !is OnAcceptDeclineListener) {
            throw RuntimeException("$activity must implement OnAcceptDeclineListener")
        }
        mListener = activity as OnAcceptDeclineListener?
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping here means ringing cannot outlive the fragment, whatever path removed it,
        // except a recreation of the screen.
        if (!requireActivity().isChangingConfigurations) Ringer.getRinger(requireActivity()).stopRing()
        mListener = null
    }

    fun handleBackPress() {
        // Back is treated as a decline, with the same finishing check.
        onDecline()
    }

    interface OnAcceptDeclineListener {
        fun onAccept()
        fun onDecline()
        fun onHoldAndAccept()
        fun onEndHeldAndAccept()
        fun onEndAndAccept()
    }

    /**
     * Picks which answer controls onViewCreated shows.
     */
    enum class Mode {
        FIRST_CALL,
        SECOND_CALL,
        THIRD_CALL
    }

    companion object {
        protected const val CALL = "call"
        protected const val MODE = "mode"

        /**
         * The CallModel itself is not stored, so the call must still be registered in CallsKeeper
         * when the view is created.
         */
        fun newInstance(call: CallModel, mode: Mode?): RingingFragment {
            val callUuid = call.uuid
            val fragment = RingingFragment()
            val args = Bundle()
            args.putString(CALL, callUuid)
            args.putSerializable(MODE, mode)
            fragment.arguments = args
            return fragment
        }
    }
}
