/*
 * Chat list page where each row is either an Invite or a Source. A tap on an invite, and a long
 * press on one, opens a dialog to accept or decline it. A tap on a source opens it, and a long
 * press offers a delete option. All user choices go to the host through fragmentsListener, while
 * the list, adapter and empty-list handling come from BasePageListFragment.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments.base

import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AlertDialog

import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.chats.Invite
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ChatListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController

abstract class BaseChatsPage : BasePageListFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any row that is not an Invite is cast to Source, so any other item type throws a
        // ClassCastException here.
        listView.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val o = adapter!!.getItem(position)
            if (o is Invite) {
                onInviteClick(o)
            } else {
                val source = o as Source
                fragmentsListener!!.onUserOpenSourceEnvoked(source)
            }
        })
        // A long press on a source shows a menu with a single delete entry, and any other row is
        // handled as an invite.
        listView.setOnItemLongClickListener(AdapterView.OnItemLongClickListener { parent, view, position, id ->
            val o = adapter!!.getItem(position)
            if (o is Source) {
                val options = OptionsMenuController.OptionsItem(R.string.delete.stringFromRes(),
                        true,
                        { fragmentsListener!!.onDeleteSourceEnvoked(o) })
                val menu = OptionsMenuController(activity!!, arrayOf(options))
                menu.show()
            } else {
                onInviteClick(o as Invite)
            }
            // Returning true consumes the long press, so Android does not also fire the item click
            // listener for the same touch.
            true
        })
    }

    private fun onInviteClick(o: Invite) {
        // The invite's id and sourceID are copied into locals so the dialog callbacks report this
        // invite's values.
        val id = o.id
        val sourceID = o.sourceID
        // Looks up the invite text by id in the adapter's inviteTexts map, which needs the list
        // adapter to be a ChatListAdapter; if no text is found, the dialog shows an empty string.
        val text = (listView.adapter as ChatListAdapter).inviteTexts[o.id]

        val dlg = AlertDialogController(
            activity!!,
            null,
            text ?: "",
            arrayOf(
                AlertDialogController.AlertAction(
                    R.string.accept.stringFromRes()) {
                    // The listener is checked again because the dialog may be answered after the
                    // fragment has lost its host. Accept sends the action string "accept", and
                    // decline below sends "denied".
                    if (fragmentsListener != null) fragmentsListener!!.onInviteActionEnvoked(id, sourceID, "accept")
                },
                AlertDialogController.AlertAction(
                    R.string.decline.stringFromRes(),
                    destructive = true) {
                    if (fragmentsListener != null) fragmentsListener!!.onInviteActionEnvoked(id, sourceID, "denied")
                }
            )
        )

        dlg.show()
    }

    var mAlertDialog: AlertDialog? = null
    /**
     * Null means this page has no page title.
     */
    override val pageTitle: String? get() {
        return null
    }

    override val emptyListMessageResource: Int get() {
        return R.string.empty_list_chats_message
    }

    companion object {
        const val SHOW_SOURCES_ONLY_KEY = "show-sources-only"
    }
}
