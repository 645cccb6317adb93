/*
 * Gives every screen the same plumbing. While the screen is started it is registered on the
 * default EventBus, and each ApiResultEvent is routed to the onApiResultSuccess and
 * onApiResultError hooks. The default error hook hides the progress dialog and may show an alert.
 * Permission results are forwarded to a PermissionRequestManager built on this activity. Most
 * OnFragmentInteractionListener callbacks do nothing here. The exceptions are the call button,
 * which opens InCallActivity; opening a source, which starts OneChatActivity; and hiding the
 * keyboard.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.MainServerErrorResponse
import com.jalnovex.commonappcomponents.main_classes.api.tasks.BaseApiTask
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.ApiResultEvent
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.jalnovex.commonappcomponents.main_classes.model.VoicemailMessage
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.OnFragmentInteractionListener
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.ChatsFragment
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.CenterProgressDialog
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.FragmentsOpenHelper
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils
import com.jalnovex.commonappcomponents.main_classes.utils.permissions.PermissionRequest
import com.jalnovex.commonappcomponents.main_classes.utils.permissions.PermissionRequestManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

/**
 * The base of every screen: a progress dialog, the API results (ApiResultEvent) while the screen is
 * started, runtime permissions, and the helper that opens fragments in the screen's container.
 */
abstract class BaseActivity : AppCompatActivity(), OnFragmentInteractionListener {

    /**
     * Stays null until a screen sets it. While it is null, openSelectChats still builds and
     * returns the fragment but does not place it.
     */
    var fragmentsOpenHelper: FragmentsOpenHelper? = null

    /**
     * Built with this activity at construction. In the code here, it receives permission results
     * only through the forwarding in onRequestPermissionsResult.
     */
    val permissions = PermissionRequestManager(this)

    /**
     * Holds the one dialog this screen tracks; it is null when none has been shown or after
     * hideProgressDialog.
     */
    private var progressDialog: Dialog? = null

    override fun onStart() {
        super.onStart()
        // The check matters because onStart runs again after each onStop. EventBus throws if the
        // same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Unregistering comes before super.onStop, so results posted while the screen is stopped
        // never reach its hooks.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity is destroyed, so its window is not left
        // attached to a dead activity.
        hideProgressDialog()
        super.onDestroy()
    }

    fun showProgressDialog() {
        // "!= true" treats a null dialog as not showing. With progressDialog null, a new dialog is
        // shown. With one already showing, repeated calls do nothing, so only one dialog is
        // tracked. A finishing activity gets no dialog.
        if (progressDialog?.isShowing != true && !isFinishing) {
            progressDialog = CenterProgressDialog.show(this, null, null)
        }
    }

    fun hideProgressDialog() {
        // Clearing the field lets the next showProgressDialog create a fresh dialog instead of
        // reusing a dismissed one.
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun showErrorMessage(message: String?) {
        // An alert cannot be shown on a finishing activity, so the message is dropped there.
        if (isFinishing) return
        // The single OK action has an empty handler, so pressing it only closes the alert.
        AlertDialogController(this, R.string.error.stringFromRes(), message,
            arrayOf(AlertDialogController.AlertAction("OK") {}), null).show()
    }

    /**
     * MAIN mode runs this on the UI thread whatever thread posted the result, so the hooks may
     * touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApiResultEvent(event: ApiResultEvent) {
        // Every started BaseActivity receives every ApiResultEvent, so overriding screens must
        // check which task the result belongs to.
        if (event.isSuccess) {
            onApiResultSuccess(event.baseApiTask, event.networkResponse)
        } else {
            onApiResultError(event.baseApiTask, event.networkResponse)
        }
    }

    open fun onApiResultSuccess(task: BaseApiTask, response: NetworkResponse) {}

    /**
     * Shows the server's message (or a network error) for the tasks that ask for a general error.
     */
    open fun onApiResultError(task: BaseApiTask, response: NetworkResponse) {
        // The dialog is hidden on every error, even when the task asks for no message.
        hideProgressDialog()
        if (task.isNeedToShowGeneralError()) {
            // The safe cast yields null when the parsed entity is not a MainServerErrorResponse,
            // which sends the choice to the later branches.
            val serverMessage = (response.parsedEntity as? MainServerErrorResponse)?.data
            // The message is picked in order: the server's text, then the no-internet string for
            // the unreachable code, then the response message, then the generic error. For
            // example, empty server data plus the unreachable code gives the no-internet text.
            showErrorMessage(when {
                !serverMessage.isNullOrEmpty() -> serverMessage
                response.responseCode == NetworkResponse.NETWORK_UNREACHABLE_STATUS_CODE -> R.string.no_internet_error.stringFromRes()
                else -> response.message ?: R.string.error.stringFromRes()
            })
        }
    }

    /**
     * True when the camera may be used now; otherwise asks for it and answers through
     * onVideoPermissionGranted.
     */
    fun checkVideoPermission(): Boolean {
        // The second argument is the explanation passed with the camera request, built with the
        // app's name.
        val request = PermissionRequest(Manifest.permission.CAMERA,
            "${Constants.appName} needs the camera for video calls, video messages and QR codes.")
        return permissions.checkPermission(request) { granted -> onVideoPermissionGranted(granted) }
    }

    open fun onVideoPermissionGranted(granted: Boolean) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forward, the manager would never see the grant results of requests it
        // started.
        this.permissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /** The list the chat screens show; kept so the screen can reach it. */
    private var shownList: ListView? = null

    fun setList(listView: ListView) {
        shownList = listView
    }

    var openChatToShare = false

    /** Lays the chats list in select mode over the screen; the picked chat comes to onUserOpenSourceEnvoked. */
    open fun openSelectChats(): ChatsFragment = ChatsFragment.create(ChatsFragment.ChatsFragentMode.select_chat)
        .also { fragmentsOpenHelper?.replaceFragment(it, true, false, false) }

    // OnFragmentInteractionListener: no-ops here; each screen overrides what it handles.
    override fun openChatsFragment() {}
    override fun openCallsFragment() {}
    override fun openNewContactFragment() {}
    override fun openAllContactsFragment(contactsMode: ContactsRealm.ContactsMode?) {}
    override fun openUserProfileFragment() {}
    override fun openExtrasFragment() {}
    override fun openEditProfileFragment() {}
    override fun openSupportFragment() {}
    override fun openCalleeFragment(calleeNumber: String?, displayNumber: String?, contactId: Long) {}
    override fun checkIfInternalNumber(numberToCheck: String) {}
    /** The screens' call buttons: DECIDE_VIDEO lets the user choose video or not (when video calls are on). */
    override fun onUserCallEnvoked(userNumberToCall: String, displayNumberToCall: String, sipDisplayName: String, contactId: Long, videoCallMode: VideoCallMode, openSms: Boolean) {
        // Every branch below differs only in the video flag passed to makeCall.
        val call = { video: Boolean -> makeCall(userNumberToCall, displayNumberToCall, sipDisplayName, contactId, video) }
        // The choice dialog appears only when video calls are enabled. With DECIDE_VIDEO and
        // Constants.videoCalls false, the else branch runs, the flag is false, and the call is
        // audio.
        if (videoCallMode == VideoCallMode.DECIDE_VIDEO && Constants.videoCalls) {
            AppUtils.getDecideVideoDialog(this, { call(true) }, { call(false) }).show()
        } else {
            // VIDEO mode also falls back to audio when Constants.videoCalls is off, so both must
            // be true for video.
            call(videoCallMode == VideoCallMode.VIDEO && Constants.videoCalls)
        }
    }

    /** Opens the call screen, which starts an outgoing call to number (with video when withVideo). */
    fun makeCall(number: String?, displayNumber: String?, callerName: String?, contactId: Long, withVideo: Boolean) {
        // The extras mark the call as outgoing and carry the number, the display number, the
        // contact id and the video flag, under InCallActivity's own keys.
        startActivity(Intent(this, InCallActivity::class.java).putExtra(InCallActivity.IS_OUTGOING_KEY, true)
            .putExtra(InCallActivity.NUMBER_KEY, number).putExtra(InCallActivity.DISPLAY_NUMBER_KEY, displayNumber)
            .putExtra(InCallActivity.CONTACT_ID_KEY, contactId).putExtra(InCallActivity.WITH_VIDEO, withVideo))
    }
    override fun onUserSmsEnvoked(userNumberToSms: String) {}
    override fun onDeleteSourceEnvoked(source: Source) {}
    override fun onInviteToChatEnvoked(displayNameToInvite: String, sourceType: SourceType) {}
    override fun onInviteActionEnvoked(inviteId: Long, sourceId: Long, accept: String) {}
    /**
     * A chat picked in select mode from openSelectChats arrives here. Unless a screen overrides
     * this, the chat screen opens for the source's id.
     */
    override fun onUserOpenSourceEnvoked(newSource: Source) = OneChatActivity.start(this, newSource.id)
    override fun onUserNewSupportTicketCreated(newSupportTicket: SupportTicket) {}
    override fun onUserMobileDataEnvoked() {}
    override fun onUserFAQEnvoked() {}
    override fun onUserProvisioningEnvoked() {}
    override fun onCallerIdEnvoked() {}
    override fun onUserFreeMinutesEnvoked() {}
    override fun onAddonsEnvoked() {}
    override fun onUserCreditLimitEnvoked() {}
    override fun onUserSmsPlansEnvoked() {}
    override fun onUserChangeAvatarEnvoked(userAvatarByteBase64: String) {}
    override fun onUserChangeNameEnvoked(editedUserName: String) {}
    override fun onUserVoicemailEnvoked() {}
    override fun onUserCallForwardingEnvoked() {}
    override fun onUserCallRecordingsEnvoked() {}
    override fun onUserChangeNumberEnvoked() {}
    override fun onUserReceiveCallsSettingEnvoked(isChecked: Boolean) {}
    override fun onUserBypassMediaSettingEnvoked(isChecked: Boolean) {}
    override fun onUserSelectedVoicemail(selectedVoicemail: VoicemailMessage) {}
    override fun onUserCallForwardingDeleteEnvoked(selectedForwardingRuleSet: String?) {}
    override fun onUserCallForwardingEditEnvoked(selectedForwardingRuleSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>, selectedForwardingRuleName: String, callRecordingEnabled: Boolean) {}
    override fun onUserTopupEnvoked(topupNCode: String) {}
    override fun onUserCallForwardingSetEnvoked(newForwardingRuleSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>) {}
    override fun logout(reason: String?) {}
    override fun fetchRateFor(calleeNumber: String) {}
    override fun onUserEditMessageEnvoked(messageToEdit: String) {}
    /**
     * This and the call and open-source handlers are the only listener callbacks with a body here;
     * the keyboard is hidden through this activity.
     */
    override fun hideSoftKeyboard() {
        ViewUtils.hideSoftKeyboard(this)
    }
}
