/*
 * Builds a white screen stacked top to bottom: a toolbar, a DeleteSelectAllView strip, and a list
 * that fills the remaining height. configureToolbar adds a back arrow, a stretching title and a
 * search icon. Each icon click calls the matching nullable listener, which is read when the click
 * happens, so listeners can be set after construction.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.voicemail

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView

import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.DeleteSelectAllView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.NoDividersListView
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.ToolbarViewProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.createToolbar

class VoicemailView : LinearLayout, ToolbarViewProtocol
{

	companion object
	{
		// Key used to look up trashButton in the toolbar's viewsMap.
		const val TRASH_BUTTON_KEY = "trash"
	}

	// If a listener is left null, a click on its toolbar icon does nothing.
	var backClickListener: (() -> Unit)? = null
	var searchClickListener: (() -> Unit)? = null
	var trashClickListener: (() -> Unit)? = null

	val toolbarView = createToolbar(true, true)
	// Height 0 with no weight, so the strip takes no space unless its layout params change.
	val controlsHolder = DeleteSelectAllView(context).apply {
		layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0)
	}
	// Height 0 plus weight 1 gives the list all vertical space left over after the toolbar and the
	// strip.
	val listview: ListView = NoDividersListView(context).apply {
		layoutParams = LayoutParams(
			LayoutParams.MATCH_PARENT,
			0
		).apply {
			weight = 1.0f
		}
	}

	// Each read looks the view up under TRASH_BUTTON_KEY, and the cast throws if nothing is stored
	// there. The empty setter discards any assigned value.
	var trashButton: View
		get() {
			return toolbarView.viewsMap.get(TRASH_BUTTON_KEY) as View
		}
		set(value) {}

	constructor(context: Context) : super(context)
	{
		// Being clickable, this view consumes touches on its empty areas instead of letting them
		// reach views behind it.
		isClickable = true
		isFocusable = true

		setBackgroundColor(ContextCompat.getColor(context, Colors.white1))
		orientation = VERTICAL
		gravity = Gravity.CENTER_HORIZONTAL

		// The order of these calls sets the top-to-bottom order in the vertical layout.
		addView(toolbarView)
		addView(controlsHolder)
		addView(listview)
	}

	override fun configureToolbar(toolbar: ToolbarView)
	{
		toolbar.putItems(*arrayOf<ToolbarView.ToolbarItem>(
			ToolbarView.ToolbarItem(
				ToolbarView.ImageParams(Images.arrow_violet_left),
				null,
				{ backClickListener?.invoke() },
				isOnStart = true
			),
			ToolbarView.ToolbarItem(
				null,
				ToolbarView.TextParams(R.string.voicemail.stringFromRes()),
				null,
				stretch = true
			),
			ToolbarView.ToolbarItem(
				ToolbarView.ImageParams(Images.search2),
				null,
				{ searchClickListener?.invoke() }
			)
		))
	}
}
