/*
 * Builds a screen on the shared paged layout whose toolbar holds a back arrow pinned at the start,
 * a stretched title from the select_chat string and a search icon. The back and search taps call
 * nullable callbacks, which stay inert until the owner sets them.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.chats

import android.content.Context
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ImageParams
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.TextParams
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView.ToolbarItem
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.BasePagesView

class ChatsShareView(context: Context):BasePagesView(context) {
    var onBackClickListener : (()->Unit)? = null


    /**
     * This runs inside BasePagesView's init, so the title string is resolved once, at
     * construction. The back lambda reads onBackClickListener only on tap, so a callback assigned
     * after construction still takes effect.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarItem(imageParams = ImageParams(Images.arrow_violet_left),clickListener = {onBackClickListener?.invoke()}, isOnStart = true),
            ToolbarItem(text = TextParams(R.string.select_chat.stringFromRes()), stretch = true),
            ToolbarItem(imageParams = ImageParams(Images.search2),clickListener = {onSearchClickListener?.invoke()} )
        )

    }
}
