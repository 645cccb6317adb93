/*
 * Shows a floating "scroll down" button only after the list has moved away from position 0. A tap
 * on the button selects position 0. The owner must forward its list scroll events to onScroll,
 * because nothing here listens to the ListView.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

import android.view.View
import android.widget.ListView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class ChatScrollDownManager(private val button: FloatingActionButton, private val listView: ListView) {

    fun scrollToBottom() = listView.setSelection(0)

    init {
        button.setOnClickListener { scrollToBottom() }
    }

    fun onScroll() {
        // Example: the button appears once the first visible position is 6 and hides again at 5 or
        // below. The visibility checks avoid redundant setter calls on every scroll event.
        if (listView.firstVisiblePosition > 5) {
            if (button.visibility == View.GONE) button.visibility = View.VISIBLE
        } else {
            if (button.visibility == View.VISIBLE) button.visibility = View.GONE
        }
    }

}
