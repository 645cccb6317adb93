/*
 * Shows the chat list pages in one of two modes read from the fragment arguments, choosing a
 * matching screen view in createView and wiring that view in onViewCreated. In the stadtard mode,
 * an edit toggle, select-all and delete act on every page whose adapter is a ChatListAdapter.
 * Delete merges the selected invite and source IDs from all pages, asks for confirmation, then
 * sends the resulting deny, delete or leave events in one batch, while sipIm sources go through
 * deleteSmsUtil instead. In select_chat mode it shows a back button, hides the activity's call fab
 * if it was visible, and shows it again in onDestroy.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.chat.models.ChatEvent
import com.jalnovex.commonappcomponents.main_classes.chat.requests.BaseChatRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.invite.DenyInviteRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.DeleteSourceRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.SourceLeaveRequest
import com.jalnovex.commonappcomponents.main_classes.constants.getSelectedItems
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ChatListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePageListFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.base.BasePagesFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.AllChatsPage
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.page_fragments.TasksPage
import com.jalnovex.commonappcomponents.main_classes.ui.tools.DeleteSelectAllController
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.chats.ChatsShareView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.chats.ChatsView
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.DeleteSmsUtil

class ChatsFragment : BasePagesFragment() {

    enum class ChatsFragentMode {
        stadtard,
        select_chat
    }

    lateinit var deleteSelectAllController: DeleteSelectAllController
    var chatsMode: ChatsFragentMode? = null
    private var fabWasShown = false
    private val deleteSmsUtil: DeleteSmsUtil = DeleteSmsUtil()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Comes from the bundle built by create(); a missing bundle, missing key or value of
        // another type all give null here.
        var mode = arguments?.get(MODE_KEY) as? ChatsFragentMode

        if (mode == null) mode = ChatsFragentMode.stadtard // default mode
        chatsMode = mode

        // The view type decides which branch onViewCreated takes, and the casts there with !! rely
        // on this pairing.
        mainView = if (mode == ChatsFragentMode.stadtard)
            ChatsView(requireActivity())
        else
            ChatsShareView(requireActivity())

        return mainView
    }

    @Suppress("NAME_SHADOWING")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (chatsMode == ChatsFragentMode.stadtard) {

            val mainView = mainView as? ChatsView
            // this.mainView is the inherited property, not the shadowing local cast above, which
            // is why NAME_SHADOWING is suppressed.
            deleteSelectAllController = DeleteSelectAllController(this.mainView.deleteSelectAllView)

            mainView!!.onContactsClickListener = {
                fragmentsListener!!.openAllContactsFragment(ContactsRealm.ContactsMode.ALL)
            }

            // Each click flips edit mode: open is the inverse of the controller's state. For
            // example, when closed, open is true, so every ChatListAdapter starts editing and the
            // controller opens; the next click reverses both.
            mainView.onEditClickListener = {
                val open: Boolean = !deleteSelectAllController.isOpen
                val pages = pages
                if (pages != null) {
                    for (page in pages) {
                        // Pages whose adapter is not a ChatListAdapter are skipped.
                        val adapter = page!!.listView.adapter as? ChatListAdapter
                        if (adapter != null) {
                            adapter.isEditing = open
                        }
                    }
                }
                deleteSelectAllController.open(open)
            }

            deleteSelectAllController.deleteSelectAllView.selectAllButton.setOnClickListener {
                val pages = pages
                if (pages != null) {
                    for (page in pages) {
                        val adapter = page!!.listView.adapter as? ChatListAdapter
                        // Each adapter toggles on its own, so pages may end up in different
                        // selection states.
                        adapter?.toggleSelectAll()
                    }
                }
            }

            deleteSelectAllController.deleteSelectAllView.deleteButton.setOnClickListener {
                // Selections are merged across pages, and the contains checks drop an ID chosen on
                // more than one page, so it yields a single request.
                val selectedInviteIds: MutableList<Long> = ArrayList()
                val selectedSourceIds: MutableList<Long> = ArrayList()
                val pages = pages
                if (pages != null) {
                    for (page in pages) {
                        val adapter = page!!.listView.adapter as? ChatListAdapter
                        // A page without a ChatListAdapter or without a selection adds an empty
                        // array.
                        val inviteIds = adapter?.selectedInvites?.getSelectedItems() ?: arrayOf<Long>()
                        val sourceIds = adapter?.selectedChats?.getSelectedItems() ?: arrayOf<Long>()

                        for (id in inviteIds) {
                            if (!selectedInviteIds.contains(id)) selectedInviteIds.add(id)
                        }
                        for (id in sourceIds) {
                            if (!selectedSourceIds.contains(id)) selectedSourceIds.add(id)
                        }
                    }
                }

                // With nothing selected, no dialog is shown and nothing is sent.
                if (selectedSourceIds.isNotEmpty() || selectedInviteIds.isNotEmpty()) {
                    AppUtils.getConfirmationDialog(requireActivity(), R.string.are_you_sure.stringFromRes()) {
                        // Events are built only after the user confirms, and are collected so they
                        // all go out in one sendBatchEvents call.
                        val chatEvents = ArrayList<ChatEvent>()

                        for (inviteId in selectedInviteIds) {
                            val denyInviteRequest = DenyInviteRequest(inviteId)
                            // createEvent runs before chatEvent is read; the !! assumes
                            // createEvent has set it.
                            denyInviteRequest.createEvent()
                            val event = denyInviteRequest.chatEvent
                            chatEvents.add(event!!)
                        }

                        for (sourceId in selectedSourceIds) {
                            // IDs with no stored source are skipped without any request.
                            val source = SourcesRealm.instance.getSourceById(sourceId)
                            val request: BaseChatRequest?

                            if (source != null) {

                                // sipIm sources are deleted locally through deleteSmsUtil and
                                // never add an event to the batch.
                                if (source.sourceType === SourceType.sipIm) {
                                    deleteSmsUtil.deleteOneSmsSource(source)
                                    continue
                                }


                                // Admins get a DeleteSourceRequest; other users get a
                                // SourceLeaveRequest for the same ID.
                                request = if (source.isMyUserAdmin)
                                    DeleteSourceRequest(sourceId)
                                else
                                    SourceLeaveRequest(sourceId)

                                request.createEvent()
                                val event = request.chatEvent
                                chatEvents.add(event!!)
                            }
                        }

                        // If every selection was a sipIm source or unknown, the list is empty and
                        // no batch is sent.
                        if (chatEvents.size > 0)
                            ChatManager.sendBatchEvents(chatEvents.toTypedArray())
                    }.show()
                }
            }
        } else {
            val mainView = mainView as? ChatsShareView
            mainView!!.onBackClickListener = {
                activity?.onBackPressed()
            }

            val activity = activity as? MainActivity
            if (activity != null) {
                // Records whether the fab was visible, so onDestroy shows it again only if this
                // fragment hid it.
                fabWasShown = !activity.fabCallNewContact.isOrWillBeHidden
                if (fabWasShown) activity.fabCallNewContact.hide()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only select_chat mode hides the fab, so only that mode restores it.
        if (chatsMode == ChatsFragentMode.select_chat) {
            fabWasShown.let {
                if (fabWasShown) {
                    (activity as? MainActivity)?.fabCallNewContact?.show()
                }
            }
        }
    }

    override fun createPages(): Array<BasePageListFragment> {
        val pages = arrayOf<BasePageListFragment>(
            AllChatsPage(),
            TasksPage()
        )
        for (page in pages) {
            val args = Bundle()
            // Each page gets true only in select_chat mode; if chatsMode is still null, the flag
            // is false.
            args.putSerializable("show-sources-only", chatsMode === ChatsFragentMode.select_chat)
            page.arguments = args
        }
        return pages
    }

    companion object {
        /**
         * Key shared by create(), which writes the mode, and createView, which reads it back.
         */
        const val MODE_KEY: String = "MODE"

        @JvmStatic
        fun create(mode: ChatsFragentMode = ChatsFragentMode.stadtard): ChatsFragment {
            val fragment = ChatsFragment()
            val args = Bundle()
            args.putSerializable(MODE_KEY, mode)
            fragment.arguments = args
            return fragment
        }
    }

}
