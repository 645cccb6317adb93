/*
 * Declares the calls that fragments make on their host to switch screens, start calls and
 * messages, and pass account or settings changes upward. Every method returns Unit, so the
 * implementer does the work and any result must reach the fragment some other way. Only
 * onUserCallEnvoked has default arguments, and the implementing class must provide every other
 * member.
 */
package com.jalnovex.commonappcomponents.main_classes.ui

import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.model.SupportTicket
import com.jalnovex.commonappcomponents.main_classes.model.VoicemailMessage
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.ui.activities.AddForwardingRuleActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.VideoCallMode
import java.util.HashMap

interface OnFragmentInteractionListener {
    fun openChatsFragment()

    fun openCallsFragment()

    fun openNewContactFragment()

    /**
     * A null mode is allowed, and the implementer decides how to handle it.
     */
    fun openAllContactsFragment(contactsMode: ContactsRealm.ContactsMode?)

    /**
     * User Profile Fragment
     */
    fun openUserProfileFragment()

    /**
     * Extras Fragment
     */
    fun openExtrasFragment()

    /**
     * Edit Profile Fragment
     */
    fun openEditProfileFragment()

    /**
     * Support Fragment
     */
    fun openSupportFragment()

    /**
     * Callee Fragment
     */
    fun openCalleeFragment(calleeNumber: String?, displayNumber: String?, contactId: Long)

    fun checkIfInternalNumber(numberToCheck: String)

    /**
     * Kotlin overrides inherit these defaults but cannot redeclare them. Callers that omit the
     * last two arguments always get VideoCallMode.NO_VIDEO and openSms false, whichever class
     * implements this.
     */
    fun onUserCallEnvoked(userNumberToCall: String, displayNumberToCall: String, sipDisplayName: String, contactId: Long, videoCallMode: VideoCallMode = VideoCallMode.NO_VIDEO, openSms: Boolean = false)

    fun onUserSmsEnvoked(userNumberToSms: String)

    fun onDeleteSourceEnvoked(source: Source)

    fun onInviteToChatEnvoked(displayNameToInvite: String, sourceType: SourceType)

    /**
     * The decision is passed as a String rather than a Boolean, so the implementer defines which
     * values mean accept.
     */
    fun onInviteActionEnvoked(inviteId: Long, sourceId: Long, accept: String)

    fun onUserOpenSourceEnvoked(newSource: Source)

    fun onUserNewSupportTicketCreated(newSupportTicket: SupportTicket)

    fun onUserMobileDataEnvoked()

    fun onUserFAQEnvoked()

    fun onUserProvisioningEnvoked()

    fun onCallerIdEnvoked()

    fun onUserFreeMinutesEnvoked()

    fun onAddonsEnvoked()

    fun onUserCreditLimitEnvoked()

    fun onUserSmsPlansEnvoked()

    /**
     * The avatar arrives already encoded as a Base64 string rather than as raw bytes.
     */
    fun onUserChangeAvatarEnvoked(userAvatarByteBase64: String)

    fun onUserChangeNameEnvoked(editedUserName: String)

    fun onUserVoicemailEnvoked()

    fun onUserCallForwardingEnvoked()

    fun onUserCallRecordingsEnvoked()

    fun onUserChangeNumberEnvoked()

    fun onUserReceiveCallsSettingEnvoked(isChecked: Boolean)

    fun onUserBypassMediaSettingEnvoked(isChecked: Boolean)

    fun onUserSelectedVoicemail(selectedVoicemail: VoicemailMessage)

    /**
     * The rule set is identified here by a nullable String, whereas the edit and set calls below
     * pass the whole option map.
     */
    fun onUserCallForwardingDeleteEnvoked(selectedForwardingRuleSet: String?)

    /**
     * Each CallForwardOption key maps to one ForwardingApplicationDestination, so an option has at
     * most one destination in a rule set. The same map shape is used by
     * onUserCallForwardingSetEnvoked.
     */
    fun onUserCallForwardingEditEnvoked(selectedForwardingRuleSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>, selectedForwardingRuleName: String, callRecordingEnabled: Boolean)

    fun onUserTopupEnvoked(topupNCode: String)

    fun onUserCallForwardingSetEnvoked(newForwardingRuleSet: HashMap<AddForwardingRuleActivity.CallForwardOption, ForwardingApplicationDestination>)

    /**
     * The reason may be null.
     */
    fun logout(reason: String?)

    fun fetchRateFor(calleeNumber: String)

    fun onUserEditMessageEnvoked(messageToEdit: String)

    fun hideSoftKeyboard()
}
