/*
 * Lets the user choose chat members for a new chat, a new task or an existing chat, and returns
 * their SIP numbers to the caller. The invite mode and a list of excluded numbers come from the
 * intent, and the mode picks the button, title and hint texts. InviteToChatAdapter shows and
 * filters the candidates. When the adapter asks for a number, the activity looks up the user with
 * SearchUserRequest and returns the result through the adapter's listener. The search view drives
 * the adapter's query, and a number picked on the dialpad screen comes back as a submitted search.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView
import android.widget.SearchView.OnQueryTextListener
import android.widget.TextView
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.chat.requests.user.SearchUserRequest
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.InviteToChatAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.InviteToChatAdapter.OnChatUserReceivedListener
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.InviteToChatAdapter.OnRequestSipNumberListener
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.invite_to_chat.InviteToChatView
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import java.util.Locale

class InviteMembersToChatActivity : BaseCountingActivity(), OnQueryTextListener {

    /**
     * These view getters read mainView, so they are valid only after onCreate.
     */
    val lvInviteToChat: ListView
        get() = mainView.listView

    val btnInvite: Button
        get() = mainView.inviteButton

    val tvTitle: TextView
        get() = mainView.titleTextView

    val searchView: SearchView
        get() = mainView.searchView

    private var contactsAdapter: InviteToChatAdapter? = null
    private lateinit var inviteMode: InviteMode
    /**
     * A missing extra becomes an empty array, so this is non-null after onCreate. The same array
     * is given to the adapter and to the number picker.
     */
    lateinit var excludedNumbers: Array<String>
    /**
     * Holds the listener from the latest onSipNumberRequest; each new request replaces it.
     */
    private var sipNumberRequestCallback: OnChatUserReceivedListener? = null

    private lateinit var mainView: InviteToChatView

    companion object {
        const val EXCLUDE_SIP_NUMBERS_KEY = "exclude_sip_numbers_key"
        const val INVITE_MODE_KEY = "invite-mode-key"
        const val SIP_NUMBERS_TO_INVITE_KEY = "sip-numbers-to-invite-key"

        /**
         * onActivityResult uses this request code to recognise the number picker's result.
         */
        const val NUMBER_REQUEST_CODE = 10
    }

    enum class InviteMode {
        NEW_CHAT, NEW_TASK, TO_EXISTING_CHAT
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = InviteToChatView(this)
        mainView.backClickListener = { onBackPressed() }
        mainView.placeInActivity(this)
        setList(mainView.listView)

        val intent = getIntent()

        val excludeSipNumbers = intent.getStringArrayExtra(EXCLUDE_SIP_NUMBERS_KEY)
        // The cast throws if INVITE_MODE_KEY is missing or holds another type, so callers must
        // pass an InviteMode.
        inviteMode = intent.getSerializableExtra(INVITE_MODE_KEY) as InviteMode
        excludedNumbers = excludeSipNumbers ?: arrayOf()
        btnInvite.setOnClickListener(View.OnClickListener { view -> onInviteClick(view) })

        val hint: String
        // NEW_CHAT and NEW_TASK share the create button and hint and differ only in title.
        // TO_EXISTING_CHAT uses the invite texts.
        if (inviteMode == InviteMode.NEW_CHAT || inviteMode == InviteMode.NEW_TASK) {
            btnInvite.setText(R.string.create_chat)
            tvTitle.setText(if (inviteMode == InviteMode.NEW_CHAT) R.string.new_chat else R.string.new_task)
            hint = R.string.invite_members_new_chat.stringFromRes()
        } else {
            btnInvite.setText(R.string.chats_invite)
            tvTitle.setText(R.string.invite_to_chat)
            hint = getString(R.string.invite_members_existing_chat)
        }

        searchView.setOnQueryTextListener(this)

        contactsAdapter = InviteToChatAdapter(this@InviteMembersToChatActivity,
            excludedNumbers, hint,
            object : OnRequestSipNumberListener {
                override fun onSipNumberRequest(sipNumber: String?, listener: OnChatUserReceivedListener?) {

                    // Excluded numbers are not looked up: the adapter's listener is not called for
                    // them and no progress dialog appears. A null number is compared as an empty
                    // string.
                    if (excludedNumbers.contains(sipNumber ?: "")) {
                        return
                    }

                    sipNumberRequestCallback = listener
                    showProgressDialog()

                    // The number is converted with Utils.stringToLong and sent as a one-element
                    // array. The listener gets the response's first element if it is a User, and
                    // null otherwise. The dialog is hidden only after the listener has run.
                    SearchUserRequest(arrayOf(Utils.stringToLong(sipNumber))).send { o ->
                        val searchedUser = (o as? Array<*>)?.firstOrNull() as? User
                        listener?.onChatUserReceived(searchedUser)
                        hideProgressDialog()
                    }
                }
            }, false)

        lvInviteToChat.setAdapter(contactsAdapter)
        // Row clicks are passed to the adapter by list position.
        lvInviteToChat.setOnItemClickListener({ _, _, i, _ ->
            contactsAdapter!!.onItemSelected(i)
        })

        mainView.floatingActionButton.setOnClickListener {
            val numberPicker = Intent(
                this@InviteMembersToChatActivity,
                NumberPickerActivity::class.java
            )
            // The picker opens on its dialpad and receives the excluded numbers. These string keys
            // must match the ones NumberPickerActivity reads.
            numberPicker.putExtra(
                "starting-fragment",
                NumberPickerActivity.StartingFragment.DIALPAD
            )
            numberPicker.putExtra("excluded-numbers", excludedNumbers)
            startActivityForResult(numberPicker, NUMBER_REQUEST_CODE)
        }
    }

    /**
     * If the adapter is null, nothing happens and the activity stays open. Otherwise the adapter's
     * chosen SIP numbers are returned with RESULT_OK.
     */
    fun onInviteClick(v: View) {
        if (contactsAdapter != null) {
            val inviteSipNumbers = contactsAdapter!!.getInviteSipNumbers()
            val data = Intent()
            data.putExtra(SIP_NUMBERS_TO_INVITE_KEY, inviteSipNumbers)
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        if (contactsAdapter != null) {
            contactsAdapter!!.onSubmitCurrentSearch()
        }
        // Returning false leaves the SearchView's default submit handling in place.
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        if (contactsAdapter != null) {
            // The adapter gets the raw query, and also a lowercased copy as searchMatch. For
            // example, "Ann" is set as the query and "ann" as searchMatch.
            contactsAdapter!!.setSearchQuery(newText)
        }
        if (contactsAdapter != null) {
            contactsAdapter!!.searchMatch = newText.lowercase(Locale.getDefault())
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == NUMBER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // If "picked-number" is missing, num stays empty and an empty query is submitted.
                // Because setQuery submits, a picked "1042" passes through onQueryTextChange and
                // then onQueryTextSubmit, so the adapter both filters on it and runs its current
                // search.
                var num = ""
                data?.getStringExtra("picked-number")?.let {
                    num = it
                }
                searchView.setQuery(num, true)
            }
        }

    }


}
