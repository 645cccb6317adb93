/*
 * Builds the calls screen on the shared paged layout and fills its toolbar with a stretched logo
 * and edit, search and contacts icons. Each tap forwards to a nullable callback, so a tap does
 * nothing until the owner assigns one.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.calls

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.tools.DeleteSelectAllController
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ImageParams
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ToolbarItem
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.BasePagesView

class CallsView(context: Context) : BasePagesView(context){
    /**
     * The owner must assign this before anything reads it, because reading a lateinit property
     * early throws.
     */
    lateinit var deleteSelectAllController: DeleteSelectAllController
    var onEditClickListener:(()->Unit)? = null
    var onContactsClickListener:(()->Unit)? = null


    /**
     * BasePagesView's init calls this before this class's property initializers run. That is
     * harmless because the lambdas read the listener fields only when tapped.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarItem(imageParams = ImageParams(Images.login_logo, sizeMultiplier = 2.1f), stretch = true),
            ToolbarItem(imageParams = ImageParams(Images.ic_edit, sizeMultiplier = 0.9f), clickListener = {onEditClickListener?.invoke()}),
            ToolbarItem(imageParams = ImageParams(Images.search2),clickListener = {onSearchClickListener?.invoke()} ),
            ToolbarItem(imageParams = ImageParams(Images.ic_contacts),clickListener = {onContactsClickListener?.invoke()})
        )
    }
}
