package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Shows one ready-made page view in a pager. A view that a previous instance showed is taken out
 * of its old parent first.
 */
class PageFragment(private val page: View) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (page.parent as? ViewGroup)?.removeView(page)
        return page
    }
}
