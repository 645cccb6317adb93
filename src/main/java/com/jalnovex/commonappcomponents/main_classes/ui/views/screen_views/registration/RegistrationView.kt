/*
 * Builds the registration screen in code as one vertical column whose children share its height by
 * layout weight, with a four-page fragment pager in the middle. The form pages are built once as
 * fields and handed to the pager's adapter. The back button, page indicator and buttons are public
 * fields for other code to drive. Property initializers run before init, so every child exists by
 * the time init fixes their order and nesting; the adapter is attached last.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.content.Context
import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.setTextSizeSp
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.MainViewProtocol

class RegistrationView (context: Context): LinearLayout (context), MainViewProtocol {
    
    /**
     * Empty zero-size views act as vertical gaps; only their weight gives them height.
     */
    private val spacer = View(context).apply {
        layoutParams = LayoutParams(0,0).apply {
            weight = 0.07f
        }
    }
    
    val ivLogo: ImageView = AppCompatImageView(context).apply {
        setImageResource(Images.login_logo)
        layoutParams = LayoutParams(WRAP_CONTENT, 0).apply {
            weight = 0.09f
        }
    }
    
    private val spacer2 = View(context).apply {
        layoutParams = LayoutParams(0,0).apply {
            weight = 0.02f
        }
    }
    
    /**
     * Unlike the other gaps this one is public. In init it follows spacer2 directly, so the two
     * make a combined 0.13 gap between logo and pager.
     */
    val spacer3 = View(context).apply {
        layoutParams = LayoutParams(0,0).apply {
            weight = 0.11f
        }
    }
    
    /**
     * Holds the pager and back button in one frame so the button can overlay the pager's top-left
     * corner.
     */
    val viewPagerHolder = FrameLayout(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT,0).apply {
            weight = 0.4f
        }
    }
    
    val viewPager = PagingDisabledViewPager(context).apply {
        // FragmentPagerAdapter tags the fragments it adds with the pager's view id, so the pager
        // needs a fixed non-zero id.
        id = 123
        layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT) 
    }
        
    val backButton = ToolbarButton(context, Images.arrow_violet_left).apply {
        layoutParams = FrameLayout.LayoutParams(55.dpToPx(), 55.dpToPx()).apply {
            gravity = Gravity.START or Gravity.TOP
        }
        // Starts fully transparent. Alpha only hides it visually, so it keeps its place above the
        // pager.
        alpha = 0f
    }
    
    /**
     * The 4 matches the adapter's page count in init.
     */
    val pagesIndicator = PagesIndicator(context, 4).apply { 
        layoutParams = LayoutParams(WRAP_CONTENT, 0).apply {
            weight = 0.06f
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }
    
    val namePage = NameEmailPageView(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }
    
    val passwordsPage = PasswordsPageView(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }
    
    val phoneNumberPage = PhoneNumberPageView(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }

    val confirmPage = ConfirmPageView(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
    }
    
    val registrationButton = AppCompatButton(context).apply {
        setBackgroundResource(Images.button_backgrounds_selector1)
        text = R.string.next.stringFromRes()
        isAllCaps = false
        setTextColor(Colors.loginButtonTextWhite.colorFromRes(context))
        layoutParams = LayoutParams(165.dpToPx(), 44.dpToPx())
    }

    val alreadyRegisteredButton = AppCompatButton(context).apply {
        // OR-ing keeps the existing paint flags and adds underlining. With the background removed,
        // the button draws as plain underlined text.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        setText(R.string.already_registered)
        layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        isAllCaps = false
        background = null
    }

    /**
     * Centred inside registrationHolder, so both buttons stay grouped mid-way in that 0.26 band.
     */
    private val registrationInnerHolder = LinearLayout(context).apply {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { 
            gravity = Gravity.CENTER
        }
    }
    
    private val registrationHolder = FrameLayout(context).apply {
        layoutParams = LayoutParams(MATCH_PARENT,0).apply {
            weight = 0.26f
        }
    }
    
    val copyrightTextView: TextView = AppCompatTextView(context).apply {
        gravity = Gravity.CENTER
        setTextSizeSp(12f)
        text = String.format(R.string.copyright_string.stringFromRes(), Constants.appName)
        layoutParams = LayoutParams(MATCH_PARENT, 0).apply {
            weight = 0.05f
        }
    }
    
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Colors.white1.colorFromRes(context))
        // These calls set the top-to-bottom order. The back button is added after the pager, so it
        // draws above it.
        addView(spacer)
        addView(ivLogo)
        addView(spacer2)
        addView(spacer3)
        viewPagerHolder.addView(viewPager)
        viewPagerHolder.addView(backButton)
        addView(viewPagerHolder)
        addView(pagesIndicator)
        registrationInnerHolder.addView(registrationButton)
        registrationInnerHolder.addView(alreadyRegisteredButton)
        registrationHolder.addView(registrationInnerHolder)
        addView(registrationHolder)
        addView(copyrightTextView)
        
        // initialize pager adapter after views were created

        (context as? AppCompatActivity)?.supportFragmentManager?.let { fm ->
            viewPager.adapter = object : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                // The adapter exists only when the context is an AppCompatActivity; otherwise the
                // pager has none. Positions 0 to 2 map to the first three pages, and any other
                // position, here 3, maps to the confirm page. With
                // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is
                // resumed.
                override fun getItem(position: Int): Fragment {
                    return when (position) {
                        0 -> PageFragment(namePage)
                        1 -> PageFragment(passwordsPage)
                        2 -> PageFragment(phoneNumberPage)
                        else -> PageFragment(confirmPage)
                    }
                }

                // Must agree with the indicator's 4 and the cases in getItem.
                override fun getCount(): Int {
                    return 4
                }
            }
        }
    }
}
