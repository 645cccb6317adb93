/*
 * Builds the chats screen on the shared paged layout, with a toolbar holding a stretched logo and
 * edit, search and contacts icons. Each tap forwards to a nullable callback that does nothing
 * until the owner assigns it.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.chats

import android.content.Context
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ImageParams
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ToolbarItem
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.BasePagesView

class ChatsView(context: Context) : BasePagesView(context){
    var onContactsClickListener: (()->Unit)? = null
    var onEditClickListener: (()->Unit)? = null


    /**
     * This is called from the base class init before the listener fields below are initialized.
     * That is safe only because each lambda reads its field at click time, not at creation.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarItem(imageParams = ImageParams(Images.login_logo, sizeMultiplier = 2.1f), stretch = true),
            ToolbarItem(imageParams = ImageParams(Images.ic_edit,0.9f), clickListener = {onEditClickListener?.invoke()}),
            ToolbarItem(imageParams = ImageParams(Images.search2),clickListener = {onSearchClickListener?.invoke()} ),
            ToolbarItem(imageParams = ImageParams(Images.ic_contacts), clickListener = {onContactsClickListener?.invoke()})
        )
    }
}
