/*
 * Shows FAQ entries as an expandable list in which each FAQItem is one group with its question and
 * exactly one child holding its answer. The group whose index equals mCollapsedPosition shows an
 * up arrow and every other group shows a down arrow. Callers update that index through
 * setCollapsedPosition, which triggers a redraw. It starts at -1, so all groups first show down
 * arrows. Group and child ids are plain positions.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.faq.FAQChildCell
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.faq.FAQGroupCell

class FAQListAdapter(private val mfaqItems: List<FAQItem>) : BaseExpandableListAdapter() {

    class FAQItem(var question: String, var answer: String)

    private var mCollapsedPosition = -1

    fun setCollapsedPosition(collapsedPosition: Int) {
        mCollapsedPosition = collapsedPosition
        // Redraws the group views so that the arrow icons follow the new index.
        notifyDataSetChanged()
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        // childPosition is ignored because each group has exactly one child.
        return mfaqItems[groupPosition].answer
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        var cell = (convertView as? FAQChildCell)

        if (cell == null) {
            cell = FAQChildCell(parent.context)
        }
        cell.text.text = mfaqItems[groupPosition].answer

        return cell
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return 1
    }

    /**
     * Views read mfaqItems directly, so no group object is exposed.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return null
    }

    override fun getGroupCount(): Int {
        return mfaqItems.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        var cell = (convertView as? FAQGroupCell)

        if (cell == null) {
            cell = FAQGroupCell(parent.context)
        }

        cell.text.text = mfaqItems[groupPosition].question
        cell.icon.setImageResource(if (groupPosition == mCollapsedPosition) Images.up_arrow else Images.down_arrow)

        return cell
    }

    override fun hasStableIds(): Boolean {
        // Ids are derived from positions, so they do not follow items if the list changes.
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

}
