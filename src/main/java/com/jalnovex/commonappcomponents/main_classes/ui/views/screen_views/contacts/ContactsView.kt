/*
 * Builds the toolbar of a contacts screen on top of BasePagesView: a back arrow, a title text and
 * a search icon, handed to putItems together in that order. Both icons only forward taps to
 * optional listeners, so a tap does nothing while the matching listener is null.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.contacts

import android.content.Context
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.BasePagesView

class ContactsView(context : Context) : BasePagesView(context) {
    /**
     * Read through a safe call at tap time, so the owner may assign it after the toolbar is built.
     */
    var onBackClickListener : (() -> Unit)? = null
    override fun configureToolbar(toolbar : ToolbarView)
    {
        // The spread operator passes the array as varargs, and the array order is the order
        // putItems receives.
        toolbar.putItems(
            *arrayOf(
                ToolbarView.ToolbarItem(
                    ToolbarView.ImageParams(
                        Images.arrow_violet_left
                    ),
                    null,
                    { onBackClickListener?.invoke() },
                    false,
                    true
                ),
                ToolbarView.ToolbarItem(
                    null,
                    ToolbarView.TextParams(R.string.all_contacts.stringFromRes()),
                    null,
                    true
                ),
                ToolbarView.ToolbarItem(
                    ToolbarView.ImageParams(
                        Images.search2
                    ),
                    null,
                    { onSearchClickListener?.invoke() },
                )
            )
        )
    }
}
