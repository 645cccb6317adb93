/*
 * Builds a vertical screen with a toolbar, a short list, and a dialer below it that takes most of
 * the height. The toolbar's back and add-contact buttons call the nullable `blackClickListener`
 * and `addContactClickListener`. The title item starts empty and is tagged with
 * `CALL_CAST_VIEW_KEY`.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.new_contact

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.dialer.DialerView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class NewContactView(context: Context) : LinearLayout(context), MainViewProtocol,
    ToolbarViewProtocol {

    companion object {
        /**
         * String key for the toolbar's title item.
         */
        const val CALL_CAST_VIEW_KEY = "123"
    }

    val toolbar: ToolbarView
    val listView: ListView
    val dialer: DialerView

    var blackClickListener: (() -> Unit)? = null
    var addContactClickListener: (() -> Unit)? = null

    init {
        // Being clickable, the view takes touch events itself, so taps on it don't fall through to
        // views beneath it.
        isClickable = true
        isFocusable = true
        setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
        orientation = LinearLayout.VERTICAL
        toolbar = createToolbar(false, hasBottomLine = false)
        // List and dialer both have a height of 0 and split the space under the toolbar by weight,
        // 0.3 to 0.7. For example, 1000 px of free height gives the list 300 px and the dialer 700
        // px.
        listView = NoDividersListView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
            ).apply {
                weight = 0.3f
                leftMargin = 10.dpToPx()
                // Copies the left margin, which is already converted to pixels, so both sides get
                // the same 10 dp inset.
                rightMargin = leftMargin
            }
        }
        dialer = DialerView(context).apply {
            // The dialer's own close button is hidden on this screen.
            closeButton.visibility = View.GONE
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0
            ).apply {
                weight = 0.7f
            }
        }
        addView(toolbar)
        addView(listView)
        addView(dialer)
    }

    /**
     * Adds a back arrow at the start, a stretched title using non-bold 13f text, and a person-add
     * button. The person-add button has no key, unlike the title.
     */
    override fun configureToolbar(toolbar: ToolbarView) {
        toolbar.putItems(
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.arrow_violet_left),
                clickListener = {
                    blackClickListener?.invoke()
                },
                isOnStart = true
            ),
            ToolbarView.ToolbarItem(
                text = ToolbarView.TextParams("", 13f, isBold = false),
                stretch = true,
                key = CALL_CAST_VIEW_KEY
            ),
            ToolbarView.ToolbarItem(
                ToolbarView.ImageParams(Images.person_add),
                clickListener = {
                    addContactClickListener?.invoke()
                }
            ),
        )
    }

}
