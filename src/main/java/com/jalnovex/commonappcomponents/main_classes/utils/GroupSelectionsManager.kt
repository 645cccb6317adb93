/*
 * Tracks which adapter rows are checked in an edit mode, keyed by each row's item id rather than
 * its position. The adapter calls manageCheckboxOn while binding each row, and checkbox toggles
 * flow back through setItemChecked into checkedItems. selectAll and isEditing changes call
 * notifyDataSetChanged so that every visible row rebinds with the new state, and the optional
 * callback reports selection changes.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.util.LongSparseArray
import android.widget.BaseAdapter
import com.jalnovex.commonappcomponents.main_classes.constants.getSelectedItems
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CheckboxHelper

class GroupSelectionsManager(val adapter: BaseAdapter,
                             val checkedItemsChangedCallback: (() -> Unit)? = null) {

    /**
     * Keys are adapter item ids. Unchecking stores false rather than removing the key, so the
     * number of entries is not the number of checked rows.
     */
    val checkedItems: LongSparseArray<Boolean> = LongSparseArray()

    var isEditing: Boolean = false
        set(value) {
            field = value
            // Entering edit mode starts with nothing checked; leaving it keeps the existing
            // entries.
            if (value) {
                checkedItems.clear()
            }
            CheckboxHelper.beforeCallingOpen(field)
            adapter.notifyDataSetChanged()
        }

    fun selectAll(force: Boolean = false) {
        val selectedItems = checkedItems.getSelectedItems()
        val count = adapter.count
        // Works as a toggle. For example, if 5 rows are all selected it clears them, but with
        // force it puts all 5 ids as checked again.
        if (selectedItems.size >= count && !force) {
            checkedItems.clear()
        } else {
            if (count > 0) {
                for (i in 0 until count) {
                    checkedItems.put(adapter.getItemId(i), true)
                }
            }
        }
        adapter.notifyDataSetChanged()
        checkedItemsChangedCallback?.invoke()
    }

    fun manageCheckboxOn(position: Int, checkboxHelper: CheckboxHelper) {
        checkboxHelper.open(isEditing)
        val itemId = adapter.getItemId(position)
        val isChecked = checkedItems[itemId] ?: false

        // The listener is detached before isChecked is set so that restoring a recycled row's
        // state does not fire setItemChecked for the new item id.
        checkboxHelper.checkbox.setOnCheckedChangeListener(null)
        checkboxHelper.checkbox.isChecked = isChecked
        checkboxHelper.checkbox.setOnCheckedChangeListener { _, checked -> setItemChecked(itemId, checked) }
    }

    fun setItemChecked(itemId: Long, isChecked: Boolean) {
        checkedItems.put(itemId, isChecked)
        checkedItemsChangedCallback?.invoke()
    }

}
