/*
 * Shows a toolbar above a WebView that fills the remaining height, with a back item that forwards
 * to onBackClickListener and a title from the learn_more string. Nothing is loaded here, so the
 * owner loads content into webView.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.faq

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class FAQView(context: Context): LinearLayout(context), ToolbarViewProtocol {
    var onBackClickListener: (() -> Unit)? = null
    val toolbarView: ToolbarView = createToolbar(false)
    val webView: WebView = createWebView(context)

    init {
        orientation = VERTICAL
        // Colors.white1 is a color resource id, resolved to an actual color value through
        // ContextCompat.
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        addView(toolbarView)
        addView(webView)
    }

    private fun createWebView(context: Context): WebView {
        val view = WebView(context)
        view.settings.apply {
            // Scripts in pages loaded into webView run only because this is turned on.
            javaScriptEnabled = true
        }
        // Height 0 plus weight 1 lets the WebView take all the height the toolbar leaves.
        val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        params.weight = 1f
        view.layoutParams = params
        return view
    }

    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(*arrayOf(
            ToolbarView.ToolbarItem(
                imageParams = ToolbarView.ImageParams(Images.arrow_violet_left),
                text = null,
                clickListener = { onBackClickListener?.invoke() },
                isOnStart = true,
                stretch = true
            ),
            ToolbarView.ToolbarItem(
                imageParams = null,
                text = ToolbarView.TextParams(R.string.learn_more.stringFromRes()),
                clickListener = null,
                stretch = true
            )
        ))
    }
}
