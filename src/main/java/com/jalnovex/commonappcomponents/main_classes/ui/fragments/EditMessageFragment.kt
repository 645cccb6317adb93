/*
 * Edits a message in a full-screen view: it fills the editor from the fragment arguments, focuses
 * it and opens the soft keyboard. Background and cancel taps close the screen with a back press.
 * Submit also closes it, then passes any non-empty text to fragmentsListener. Create it with
 * createInstance, because onViewCreated reads the arguments with !!.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BaseAppBrowseFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.edit_message.EditMessageView
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils

class EditMessageFragment : BaseAppBrowseFragment() {
    /**
     * Set in createView; the getters below read from it, so they are valid only after the view has
     * been created.
     */
    lateinit var mainView: EditMessageView
    val mEtMessage: EditText
        get() = mainView.editText
    val mBtnBackground: Button
        get() = mainView.backgroundButton
    val mBtnSubmit: View
        get() = mainView.submitButton
    val mBtnCancel: View
        get() = mainView.cancelButton

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        mainView = EditMessageView(activity!!)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null when createInstance was given null, in which case the editor starts empty.
        val initialMessage = arguments!!.getString(INITIAL_MESSAGE)
        mEtMessage.setText(initialMessage)
        mEtMessage.requestFocus()
        // Posted to the handler so the keyboard opens after this callback returns, rather than
        // while the view is still being set up.
        C.appHandler!!.post { ViewUtils.showSoftKeyboard(activity!!, mEtMessage) }

        val closeListener = View.OnClickListener { activity!!.onBackPressed() }
        mBtnBackground.setOnClickListener(closeListener)
        mBtnCancel.setOnClickListener(closeListener)
        mBtnSubmit.setOnClickListener { v: View? ->
            closeListener.onClick(v)
            val message = mEtMessage.text.toString()
            if (!TextUtils.isEmpty(message) && fragmentsListener != null) {
                fragmentsListener!!.onUserEditMessageEnvoked(message)
            }
        }
    }

    companion object {
        private const val INITIAL_MESSAGE = "initial-message"
        fun createInstance(initialMessage: String?): EditMessageFragment {
            val editMessageFragment = EditMessageFragment()
            val args = Bundle()
            args.putString(INITIAL_MESSAGE, initialMessage)
            editMessageFragment.arguments = args
            return editMessageFragment
        }
    }
}
