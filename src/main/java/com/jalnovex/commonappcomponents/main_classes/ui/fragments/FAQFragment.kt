/*
 * Shows a WebView that loads UserStore's learnMoreLink, with a progress dialog around the load.
 * The WebViewClient is installed before loadUrl so this load's callbacks reach it. A finished page
 * hides the dialog. A failed main-frame request hides it and shows a no-internet alert. Dialogs
 * only appear when the host activity is a BaseActivity.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.ui.activities.BaseActivity
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.faq.FAQView
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseFragment

class FAQFragment: BaseFragment() {
    lateinit var mainView: FAQView
    private var mLastExpandedPosition = -1

    fun getWebView(): WebView {
        return mainView.webView
    }


    override fun createView(inflater: LayoutInflater, container: ViewGroup): View {
        // activity!! throws if the fragment is not attached.
        mainView = FAQView(activity!!)

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainView.onBackClickListener = {
            activity!!.onBackPressed()
        }

        getWebView().webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                (activity as? BaseActivity)?.hideProgressDialog()
            }

            // This overload also reports sub-resource failures, so only main-frame failures hide
            // the dialog and show the alert.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // The != true test also returns when request is null, so only confirmed main-frame
                // failures go on.
                if (request?.isForMainFrame != true) return
                (activity as? BaseActivity)?.hideProgressDialog()
                // A null error still hides the dialog but shows no alert.
                if (error != null) {
                    showAlertWithText(R.string.no_internet_error.stringFromRes())
                }
            }
        }
        (activity as? BaseActivity)?.showProgressDialog()
        val learnMoreLink = UserStore.instance.learnMoreLink
        Logger.d(javaClass.simpleName, "loading url $learnMoreLink")
        getWebView().loadUrl(learnMoreLink)
    }

    private fun showAlertWithText(text: String) {
        // The OK action has an empty handler and does nothing beyond what AlertDialogController
        // does with any action.
        val action = AlertDialogController.AlertAction("OK") {}
        AlertDialogController(activity!!, null, text, arrayOf(action), null).show()
    }



}
