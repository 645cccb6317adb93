/*
 * Shows a conversation's members and lets the user rename the conversation, open a member's callee
 * screen, and remove members or leave. onCreate reads the "source-id" extra, loads the Source from
 * SourcesRealm, and registers a change listener that keeps the title current or finishes when the
 * object becomes invalid. It then binds a username-sorted ChatMembersAdapter and sends a
 * member-list request. The adapter gets this activity as its remove listener and as the provider
 * behind removeIsVisible. onEditClick flips isEditing and refreshes the adapter, and onDestroy
 * detaches the listeners added here.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ErrorParams
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.SourceKickRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.SourceLeaveRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.SourceUsersListRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.UpdateSourceRequest
import com.jalnovex.commonappcomponents.main_classes.constants.Anims
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.ChatMembersAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PopupDialog
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CalleeFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.toolbar.ToolbarButton
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.manage_source.ManageSourceView
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.FragmentsOpenHelper
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import io.realm.RealmObjectChangeListener
import io.realm.Sort

class ManageConversationActivity : BaseCountingActivity(),
        ChatMembersAdapter.OnRemoveClickListener,
        ChatMembersAdapter.RemoveIsVisibleProvider {

    lateinit var mainView: ManageSourceView
    private var conversation: Source? = null
    private var conversationId: Long = 0
    private var chatMembersAdapter: ChatMembersAdapter? = null
    private var isEditing: Boolean = false
    private var alertDialog: AlertDialog?=null

    /**
     * Realm calls this when the observed Source changes. The field takes the newer instance, and a
     * deleted object (isValid false) closes the screen instead of updating the title.
     */
    private val mConversationChangeListener = RealmObjectChangeListener<Source>{conversation, changeSet ->
        this@ManageConversationActivity.conversation = conversation
        if (conversation.isValid){
            tvTitle!!.text = Utils.sourceName(conversation)
        }else
            finish()
    }

    /**
     * Each access looks the view up by key in the toolbar's views map, so these getters only work
     * once onCreate has set mainView.
     */
    val tvTitle: TextView
        get() = mainView.innerHolder.toolbarView.viewsMap.get("title") as TextView

    val btnEdit: ImageView
        get() = (mainView.innerHolder.toolbarView.viewsMap.get("edit") as ToolbarButton).imageHolder.imageView

    val lvMembers: ListView
        get() = mainView.innerHolder.listView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = ManageSourceView(this)
        mainView.placeInActivity(this)

        mainView.innerHolder.backClickListener = {
            onBackClick(null)
        }

        mainView.innerHolder.editClickListener = {
            onEditClick(null)
        }

        setList(mainView.innerHolder.listView)

        tvTitle.setClickable(borderless = false)
        tvTitle.setOnClickListener{ onTitleClick(null)  }

        // Callee fragments opened from the member list are placed into the dialerLayout container.
        fragmentsOpenHelper = FragmentsOpenHelper(supportFragmentManager, R.id.dialerLayout)

        // A missing extra yields -1, and any negative id sends the activity to finish() in the
        // else branch without loading anything.
        conversationId = intent.getLongExtra("source-id", -1)
        if (conversationId >= 0)
        {
            conversation = SourcesRealm.instance.getSourceById(conversationId)
            // This listener, and the one the adapter may hold, are detached in onDestroy.
            conversation!!.addChangeListener(mConversationChangeListener)
            tvTitle!!.text = Utils.sourceName(conversation!!)

            // The adapter receives this activity twice: once as the remove-click listener and once
            // as the remove-visibility provider.
            chatMembersAdapter = ChatMembersAdapter(conversation!!.users.sort("username", Sort.ASCENDING), this, this)
            lvMembers.adapter = chatMembersAdapter
            lvMembers.setOnItemClickListener { _, _, position, _ ->
                val user = chatMembersAdapter!!.getItem(position)!!

                // Defaults to the user's external login, or an empty string when that is null.
                var login = user.externalLogin ?: ""
                var displayNumber: String
                var isContact: Boolean
                var contactId: Long = -1

                val contact = user.associatedContact
                // A linked contact with at least one phone dials its first number, shows that
                // number's display form, and passes isContact false. A contact with no phones, or
                // no linked contact at all, uses the login for both values and passes isContact
                // true. contactId stays -1 whenever there is no contact.
                if (contact != null)
                {
                    contactId = contact.contactId
                    val phones = contact.phones
                    if (phones != null && phones.size > 0)
                    {
                        login = phones[0].number ?: ""
                        displayNumber = phones[0].getDisplayNumber() ?: ""
                        isContact = false
                    }
                    else
                    {
                        displayNumber = login
                        isContact = true
                    }
                }
                else
                {
                    displayNumber = login
                    isContact = true
                }

                val calleeFragment = CalleeFragment.newInstance(login, displayNumber, contactId, isContact)
                fragmentsOpenHelper!!.replaceFragment(calleeFragment, true, false, false, Anims.slide_right, Anims.slide_left)
            }


            // Sent once per creation, after the adapter is already bound to the conversation's
            // users.
            val request = SourceUsersListRequest(conversationId, 0)
            request.send()
        }
        else
        {
            finish()
        }
    }

    fun onBackClick(v: View?) {
        onBackPressed()
    }

    fun onTitleClick(v: View?) {
        if (conversation != null){
            // Only admins get the rename dialog; for everyone else the title tap does nothing.
            if (conversation!!.isMyUserAdmin){
                // The validator reports true only for non-empty text. The OK handler shows
                // progress and sends UpdateSourceRequest with the entered name, then hides
                // progress on any result, error or not.
                val dialog = PopupDialog(this, editTextParams = PopupDialog.EditTextParams(R.string.new_chat_name.stringFromRes(),
                                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, "OK", { _, text ->

                            showProgressDialog()
                            val request = UpdateSourceRequest(conversationId, text)
                            request.send { _ ->
                                hideProgressDialog()
                            }
                        },{text: String, completion ->
                            completion(text.isNotEmpty())
                        }))

                dialog.show()
            }
        }
    }

    override fun onDestroy()  {
        super.onDestroy()
        // Both calls are null-safe, because onDestroy can run after an early finish() when no
        // conversation or adapter was created.
        conversation?.removeAllChangeListeners()
        chatMembersAdapter?.removeListener()
    }

    fun onEditClick(v: View?)  {
        // Each tap alternates the mode. notifyDataSetChanged makes the rows redraw, so the adapter
        // can ask removeIsVisible again under the new isEditing value.
        isEditing = !isEditing
        if (isEditing)
            btnEdit.setImageResource(Images.ic_xbutton)
        else
            btnEdit.setImageResource(Images.ic_edit)
        chatMembersAdapter!!.notifyDataSetChanged()
    }

    override fun onRemoveClick(user: User)  {
        if (user == null)
            return

        val kickedUserId = user.id
        val myUserId = UserStore.instance.chatUserId

        // Removing yourself means leaving the conversation
        val conf = AppUtils.getConfirmationDialog(this) {
            showProgressDialog()

            if (kickedUserId == myUserId) {
                val request = SourceLeaveRequest(conversationId)
                request.send { result ->
                    hideProgressDialog()
                    // OneChatActivity takes RESULT_OK as having left, and clears the chat locally.
                    if (result !is ErrorParams) { setResult(RESULT_OK); finish() }
                }
            } else {
                // Kicking someone else keeps this screen open; progress is hidden whatever the
                // result.
                val request = SourceKickRequest(conversationId, kickedUserId)
                request.send { _ ->
                    hideProgressDialog()
                }
            }
        }
        conf.show()
    }

    /**
     * Outside edit mode no row shows a remove control. In edit mode an admin sees it on every row,
     * and a non-admin sees it only on their own row, which means leaving. Example: a non-admin
     * looking at another member's row gets false, and at their own row gets true.
     */
    override fun removeIsVisible(user: User): Boolean  {
        if (!isEditing || user == null)
            return false

        val myUserId = UserStore.instance.chatUserId

        return if (user.id != myUserId && !conversation!!.isMyUserAdmin)
            false
        else
            true
    }
}
