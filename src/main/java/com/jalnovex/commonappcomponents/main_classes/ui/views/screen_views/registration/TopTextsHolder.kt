/*
 * Stacks three full-width, centred text lines in one frame: an initially empty line at the top,
 * the fill-in instruction in the middle and a red required-fields notice at the bottom. A
 * FrameLayout places children by gravity without stacking them. The three therefore stay apart
 * only when the holder is tall enough; otherwise they overlap.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp

class TopTextsHolder (context: Context): FrameLayout (context) {
    /**
     * Starts empty and is pinned to the top edge; its text is left for other code to set.
     */
    val upperTextView: TextView = AppCompatTextView(context).apply {
        text = ""
        gravity = Gravity.CENTER
        // Colors holds colour resource ids, resolved to colour values here through the context.
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        setTextSizeSp(14f)
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.TOP
        }
    }

    val registrationExplanation: TextView = AppCompatTextView(context).apply {
        setText(R.string.fulfill_all_fields)
        gravity = Gravity.CENTER
        setTextSizeSp(14f)
        setTextColor(ContextCompat.getColor(context, Colors.black1))
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
    }

    /**
     * Styled like the other two, but red and pinned to the bottom edge.
     */
    val allFieldsRequiredTextView: TextView = AppCompatTextView(context).apply {
        setText(R.string.all_fields_necessary)
        gravity = Gravity.CENTER
        setTextSizeSp(14f)
        setTextColor(ContextCompat.getColor(context, Colors.red1))
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM
        }
    }
    
    
    /**
     * Where the texts overlap, later-added children draw above earlier ones.
     */
    init {
        addView(upperTextView)
        addView(registrationExplanation)
        addView(allFieldsRequiredTextView)
    }
}
