/*
 * Fills the two text lines of SourceTopExtraView from a chat source and sizes the view to match.
 * Only task sources produce text: the description goes on top and a status line below, which also
 * carries the deadline unless the task has expired. Any other or null source blanks both lines.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.view.ViewGroup
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.model.chats.TaskStatus
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.SourceTopExtraView
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils

class SourceTopExtraViewManager {

    fun manage(topExtraView: SourceTopExtraView, source: Source?) {
        var topText = ""
        var bottomText = ""
        if (source != null && source.sourceType == SourceType.task) {
            topText = source.description ?: ""
            // A status with no entry in TaskStatus.stringResources leaves only the label and
            // colon.
            bottomText = String.format("%s: %s", R.string.status.stringFromRes(), TaskStatus.stringResources[source.taskStatusEnum]?.let { it.stringFromRes() } ?: "")
            // For a task that has not expired, the result reads "expires label: deadline as
            // yyyy-MM-dd HH:mm. status label: status".
            if (source.taskStatusEnum != TaskStatus.EXPIRED) {
                bottomText = String.format("%s: %s. %s",
                        R.string.expires.stringFromRes(), DateTimeUtils.convertDateToString(source.taskDeadline, "yyyy-MM-dd HH:mm"), bottomText)
            }
        }
        topExtraView.topTextView.text = topText
        topExtraView.bottomTextView.text = bottomText
        val layoutParams = topExtraView.layoutParams
        // Visibility depends on topText alone, so a task with an empty description collapses to
        // zero height and hides its status line too.
        if (topText.isEmpty()) {
            layoutParams.height = 0
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Reassigning the params is what makes the view pick up the changed height.
        topExtraView.layoutParams = layoutParams

    }
}
