/*
 * Builds an app toolbar as a vertical stack: a collapsible bar for returning to a call, then a
 * fixed-height frame that holds a row of items with an optional search field layered over it, then
 * an optional bottom line. putItems sorts ToolbarItem entries into groups, and addItemAsView turns
 * each entry into a view. While attached to a window, the view listens on the default EventBus,
 * and AppEvent messages expand or collapse the call bar through makeReturnToCallAppear.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.calls.CallsKeeper
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.AppEvent
import com.jalnovex.commonappcomponents.main_classes.ui.activities.InCallActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.login.HorizontalLine
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ToolbarView(
    context: Context,
    val hasSearch: Boolean,
    hasBottomLine: Boolean = true,
    val handleInCall: Boolean = true
) : LinearLayout(context) {

    /**
     * Image resource plus sizeMultiplier, which becomes the image's layout weight inside
     * ToolbarImageHolder.
     */
    class ImageParams(
        val imageRes: Int,
        val sizeMultiplier: Float = 1f
    )

    /**
     * textColorRes is a color resource id passed to ContextCompat.getColor; textSize goes through
     * setTextSizeSp.
     */
    class TextParams(
        val text: String,
        val textSize: Float = 18f,
        val textColorRes: Int = Colors.black1,
        val isBold: Boolean = true
    )

    /**
     * Describes one toolbar entry; which fields are set decides the view that addItemAsView
     * builds, and a non-empty key stores that view in viewsMap.
     */
    class ToolbarItem(
        val imageParams: ImageParams? = null,
        val text: TextParams? = null,
        val clickListener: View.OnClickListener? = null,
        val stretch: Boolean = false,
        val isOnStart: Boolean = false,
        val key: String = ""
    )

    private val returnToCallHeight = 26.dpToPx()
    private val returnToCallButton = AppCompatTextView(context).apply {
        setBackgroundColor(Colors.green1.colorFromRes(context))
        setTextColor(Color.WHITE)
        setBackgroundColor(Colors.statusBarColor.colorFromRes(context))
        setTypeface(null, Typeface.BOLD)
        text = R.string.return_to_call.stringFromRes()
        gravity = Gravity.CENTER
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0
        )
    }
    /**
     * Holds the item row and, when hasSearch is set, the search field in the same space, so
     * showSearch keeps only one of them visible.
     */
    private val frameHolder = FrameLayout(context).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60.dpToPx())
    }
    val horizontalHolder = LinearLayout(context).apply {
        orientation = HORIZONTAL
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }
    val horizontalLine = HorizontalLine(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            1.dpToPx()
        )
    }
    /**
     * Lets callers look up item views by their ToolbarItem key after putItems; a repeated key
     * keeps only the last view.
     */
    val viewsMap = mutableMapOf<String, View>()

    val isSearchOpen: Boolean
        get() = this.hasSearch && searchBar.visibility == View.VISIBLE

    val searchBar = SearchView(context).apply {
        val params = FrameLayout.LayoutParams(-1, -1).apply {
            topMargin = 8.dpToPx()
            marginStart = topMargin
            marginEnd = topMargin
            bottomMargin = topMargin
        }
        setIconifiedByDefault(false)
        layoutParams = params
        visibility = View.GONE
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below searchBar and the other views it adds, or they would not exist yet.
     */
    init {
        orientation = VERTICAL

        frameHolder.addView(horizontalHolder)
        // The call bar goes first, so expanding it pushes the item frame down rather than covering
        // it.
        addView(returnToCallButton)
        addView(frameHolder)
        if (hasBottomLine) {
            addView(horizontalLine)
        }
        if (hasSearch) {
            frameHolder.addView(searchBar)
        }
        if (handleInCall) {
            // Covers a call screen that already exists at creation, which onEvent would only learn
            // about from later events.
            if (InCallActivity.isExisting) {
                makeReturnToCallAppear(true)
            }

            returnToCallButton.setOnClickListener {
                // Taps do nothing while no calls are held; FLAG_ACTIVITY_NEW_TASK lets the start
                // work from a non-activity context.
                if (CallsKeeper.getCallsCount() > 0) {
                    val intent = Intent(
                        context,
                        InCallActivity::class.java
                    ).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                                or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    )
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Clears any query on every call, then swaps visibility between the item row and the search
     * field; when hasSearch is false it does nothing.
     */
    fun showSearch(show: Boolean) {
        if (hasSearch) {
            searchBar.setQuery("", true)
            if (show) {
                horizontalHolder.visibility = View.GONE
                searchBar.visibility = View.VISIBLE
                searchBar.isIconified = false
            } else {
                horizontalHolder.visibility = View.VISIBLE
                searchBar.visibility = View.GONE
            }
        }
    }

    /**
     * Appends start items, then one stretch item, then end items to horizontalHolder; views
     * already in the row are kept, so each call adds more.
     */
    fun putItems(vararg items: ToolbarItem) {
        val itemsOnStart = ArrayList<ToolbarItem>()
        var stretchItem: ToolbarItem? = null
        val itemsOnEnd = ArrayList<ToolbarItem>()
        for (item in items) {
            // isOnStart is checked before stretch, so a stretch item marked isOnStart joins the
            // start group; among the other stretch items only the last is kept, and earlier ones
            // get no view.
            if (item.isOnStart) {
                itemsOnStart.add(item)
            } else {
                if (item.stretch) {
                    stretchItem = item
                } else {
                    itemsOnEnd.add(item)
                }
            }
        }
        if (itemsOnStart.size > 0) {
            for (item in itemsOnStart) {
                addItemAsView(item)
            }
        } else {
            // Without start items, a fixed leading spacer keeps the first visible item off the
            // edge.
            horizontalHolder.addView(View(context).apply {
                layoutParams = LayoutParams(10.dpToPx(), 0)
            })
        }
        if (stretchItem != null) {
            addItemAsView(stretchItem)
        } else {
            // Without a stretch item, a weight-1 spacer takes the free width and pushes the end
            // items against the end edge.
            horizontalHolder.addView(
                View(context).apply {
                    layoutParams = LayoutParams(0, 0).apply {
                        weight = 1f
                    }
                }
            )
        }
        if (itemsOnEnd.size > 0) {
            for (item in itemsOnEnd) {
                addItemAsView(item)
            }
        }
    }

    /**
     * With a click listener, an image becomes a ToolbarButton of width 50.dpToPx() and otherwise
     * text becomes a padded clickable label. Without a listener, text fills the leftover width,
     * and an image is shown only when stretch is set. Other combinations, such as an image with
     * neither listener nor stretch, yield no view, so nothing is added or keyed.
     */
    private fun addItemAsView(item: ToolbarItem) {
        var view: View? = null
        if (item.clickListener != null) {
            // imageParams wins over text when both are set, so the text of an image button is
            // ignored.
            if (item.imageParams != null) {
                view = ToolbarButton(
                    context,
                    item.imageParams.imageRes,
                    item.imageParams.sizeMultiplier,
                    clickListener = item.clickListener
                ).apply {
                    layoutParams = LayoutParams(
                        50.dpToPx(),
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            } else if (item.text != null) {
                view = getTextView(item.text).apply {
                    setPadding(
                        10.dpToPx(), 0, 10.dpToPx(), 0
                    )
                    setClickable()
                    setOnClickListener(item.clickListener)
                    layoutParams = LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    }
                }
            }
        } else {
            if (item.text != null) {
                view = getTextView(item.text).apply {
                    // Weight 1 applies even to non-stretch text, so a start text item with no
                    // stretch item splits the leftover width evenly with the spacer from putItems.
                    layoutParams = LayoutParams(
                        0,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).apply {
                        gravity = Gravity.CENTER_VERTICAL
                        weight = 1f
                    }
                }
            } else {
                if (item.imageParams != null && item.stretch) {
                    view = ToolbarImageHolder(
                        context,
                        item.imageParams.imageRes,
                        ToolbarImageHolderGravity.start,
                        item.imageParams.sizeMultiplier
                    ).apply {
                        layoutParams = LayoutParams(
                            0,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        ).apply {
                            weight = 1f
                        }
                    }
                }
            }
        }
        if (view != null) {
            horizontalHolder.addView(view)
            if (!TextUtils.isEmpty(item.key)) {
                viewsMap[item.key] = view
            }
        }
    }

    private fun getTextView(textParams: TextParams): TextView {
        val view = AppCompatTextView(context).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            text = textParams.text
            setTextColor(ContextCompat.getColor(context, textParams.textColorRes))
        }
        view.setTextSizeSp(textParams.textSize)
        if (textParams.isBold) {
            view.setTypeface(null, Typeface.BOLD)
        }
        return view
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to the window, so events arrive only while attached, and each
        // attach is matched by an unregister on detach.
        EventBus.getDefault().register(this)
        Logger.d("ToolbarView", "on _ to window : attach")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        Logger.d("ToolbarView", "on _ to window : detach")
    }

    /**
     * Expanding runs only from height 0, and collapsing only from a positive height. Example:
     * appear true at height 0 animates from 0 up to returnToCallHeight over 200 ms; appear true
     * while the bar is still collapsing (height above 0) does nothing.
     */
    private fun makeReturnToCallAppear(appear: Boolean) {
        val params = returnToCallButton.layoutParams
        if ((params.height == 0 && appear) || (params.height > 0 && !appear)) {
            ValueAnimator.ofInt(
                params.height,
                if (appear) returnToCallHeight else 0
            ).apply {
                addUpdateListener { valueAnimator ->
                    val height = valueAnimator.animatedValue as Int
                    val params = returnToCallButton.layoutParams
                    params.height = height
                    returnToCallButton.layoutParams = params
                }
                duration = 200L
                start()
            }
        }
    }

    /**
     * The parameter is Any, so EventBus delivers every posted event here; only AppEvent messages
     * matter, and only when handleInCall is set.
     */
    @Subscribe
    fun onEvent(event: Any) {
        if (handleInCall && event is AppEvent) {
            // Shows the "return to call" bar when a call screen appears, hides it when all calls end
            if (event.message == "org.zvonilka.org.zvonilka.AppEvent.IN_CALL_SHOWN") {
                if (returnToCallButton.layoutParams.height == 0) {
                    makeReturnToCallAppear(true)
                }
            } else if (event.message == "org.zvonilka.org.zvonilka.AppEvent.ALL_CALLS_FINISHED") {
                if (returnToCallButton.layoutParams.height > 0) {
                    makeReturnToCallAppear(false)
                }
            }
        }
    }
}
