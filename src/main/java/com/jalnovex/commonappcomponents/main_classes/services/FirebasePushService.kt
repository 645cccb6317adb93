/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed device token is stored on UserStore and,
 * when a user is logged in, sent again through LoginManager. Each incoming data message is logged
 * and then dispatched on its "event" field. A "validation" push is always forwarded over EventBus.
 * Every other event is handled only for a logged-in user whose phone number is not in the
 * NEED_TO_VALIDATE state. Call pushes go to CallsService or write a recent-call record directly,
 * voicemail pushes update badges, and sms, message and invite pushes update Realm chat data and
 * show notifications. Several branches post their work to C.appHandler, so that work runs after
 * this callback has returned.
 */
package com.jalnovex.commonappcomponents.main_classes.services

import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetPendingSmsTask
import com.jalnovex.commonappcomponents.main_classes.calls.AcceptDeclineManager
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.ValidationPushEvent
import com.jalnovex.commonappcomponents.main_classes.managers.BadjesManager
import com.jalnovex.commonappcomponents.main_classes.managers.ChatNotificationsManager
import com.jalnovex.commonappcomponents.main_classes.managers.InfoNotificationsManager
import com.jalnovex.commonappcomponents.main_classes.managers.LoginManager
import com.jalnovex.commonappcomponents.main_classes.managers.MissedCallNotificationManager
import com.jalnovex.commonappcomponents.main_classes.managers.SipImMessagesManager
import com.jalnovex.commonappcomponents.main_classes.managers.VMNotificationsManager
import com.jalnovex.commonappcomponents.main_classes.model.CallModel
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Invite
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.model.chats.TaskStatus
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.InvitesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsEntryRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsWriter
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import com.jalnovex.commonappcomponents.main_classes.ui.activities.MainActivity
import com.jalnovex.commonappcomponents.main_classes.ui.activities.OneChatActivity
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.notification.NotificationType
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.ValidatePhoneStateManager
import com.jalnovex.commonappcomponents.main_classes.utils.files_log.AvoFilesLogger
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.UUID

/**
 * Its overrides are called by the Firebase Messaging library, not by app code in this class.
 */
class FirebasePushService : FirebaseMessagingService() {

    /**
     * The token is stored even when nobody is logged in. The re-login with extension id and SIP
     * password runs only for a logged-in user, and it passes the new token directly rather than
     * reading it back from UserStore.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger.d(this.javaClass.simpleName, "newToken = $token")

        val userStore = UserStore.instance
        userStore.firebaseDeviceToken = token
        if (userStore.isLoggedIn) {
            LoginManager.sendLogin(
                userStore.extensionId.toString(),
                userStore.sipPassword,
                token
            )
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        // The whole payload, including caller fields, goes to both Logger and the SIP file log
        // before any filtering, so pushes that are dropped below still leave a trace.
        var messageLog = "remote message = "

        messageLog += message.data
        messageLog += " remote message string = $message"
        Logger.d(this.javaClass.simpleName, messageLog)
        AvoFilesLogger.logSip(messageLog)

        Logger.d(
            this.javaClass.simpleName,
            "remote message priority = " + message.priority +
                    " original priority = " + message.originalPriority
        )

        val userStore = UserStore.instance

        val data = message.data
        val event = data["event"]
        // Missing caller fields become empty strings, so later calls always get non-null values.
        // callerName is a var because the sms branch may replace it with a contact's display name.
        var callerId = data["caller_id_number"] ?: ""
        var callerName = data["caller_id_name"] ?: ""
        AvoFilesLogger.logSip("did parse fields $callerId, $callerName, $event")

        // TextUtils.isEmpty is true for both null and "", so a push without an event key, or with
        // an empty one, ends here after logging.
        if (TextUtils.isEmpty(event)) {
            return
        }

        // This check comes before the login and validation-state checks, so a validation code is
        // posted even with no user logged in. A missing push_code is posted as an empty string.
        if (event == "validation") {
            val validationCode = data["push_code"]
            EventBus.getDefault().post(ValidationPushEvent(validationCode ?: ""))
            return
        }


        // Apart from validation, pushes are dropped without notice while logged out or while the
        // number still needs validation. Event names that match no branch below are ignored.
        if (userStore.isLoggedIn) {
            if (ValidatePhoneStateManager.instance.state != ValidatePhoneStateManager.ValidateNumberState.NEED_TO_VALIDATE) {
                when (event) {
                    "bridge" -> {
                        // When an AcceptDeclineManager instance exists, this push returns without
                        // starting CallsService.
                        if (AcceptDeclineManager.instance != null) return
                        // String.toBoolean is true only for "true" in any letter case, and an
                        // absent key gives false. The video command needs both this flag and
                        // Constants.videoCalls, so video=true with videoCalls off still starts an
                        // audio call.
                        val isVideo = data["video"]?.toBoolean() ?: false
                        val command =
                            if (isVideo && Constants.videoCalls)
                                CallsService.StartServiceCommand.INCOMING_VIDEO_CALL_FROM_PUSH
                            else CallsService.StartServiceCommand.INCOMING_AUDIO_CALL_FROM_PUSH
                        // The service start is posted to the handler rather than made inside this
                        // callback. callerId fills two consecutive arguments.
                        C.appHandler!!.post {
                            Logger.d(TAG, "starting service")
                            CallsService.start(
                                this, command,
                                callerId, callerId, callerName, -1, false
                            )
                        }
                    }
                    "missed" -> {

                        // With CallsService running, the service records the missed call on the
                        // app handler. Recording needs none of the service's state, so the
                        // instance read here also serves a service that has stopped by then.
                        val service = CallsService.instance

                        if (service != null) {
                            // The notification is shown inside the same posted block, after
                            // handleMissedCallPush has returned the record it displays.
                            C.appHandler!!.post {
                                val recentCall =
                                    service.handleMissedCallPush(callerId, callerName)

                                MissedCallNotificationManager.showMissedCallNotification(
                                    callerId,
                                    callerName,
                                    recentCall
                                )
                            }
                        } else {
                            // Without a running service, the record is built here. A fresh random
                            // UUID string fills the fourth constructor argument, so each such push
                            // gives a distinct value there. Start and end time are equal, which
                            // makes the duration zero.
                            val random = UUID.randomUUID()
                            val recentCall =
                                CallModel(-1, callerId, callerId, random.toString(), -1)
                            recentCall.type = RecentCall.TYPE_INCOMING
                            recentCall.sipDisplayName = callerName
                            recentCall.startTime = System.currentTimeMillis()
                            recentCall.endTime = recentCall.startTime

                            // Runs before the save so anything it sets on recentCall is persisted
                            // and shown in the notification; it matches the contact as for an
                            // incoming call (type 1), then the call is kept as missed.
                            ContactsRealm.instance.getInfoForCall(recentCall)
                            recentCall.type = RecentCall.TYPE_MISSED
                            // The record is saved before syncRecentCalls runs and before the
                            // notification is shown, and the notification receives the same object
                            // that was saved.
                            RecentCallsWriter().saveRecentCall(recentCall)
                            RecentCallsEntryRealm.getInstance().syncRecentCalls()

                            MissedCallNotificationManager.showMissedCallNotification(
                                callerId,
                                callerName,
                                recentCall
                            )
                        }
                    }
                    "voicemail" -> {
                        // The raw value is read here but parsed inside the posted block. A missing
                        // key fails the !! check and a non-numeric value fails toInt. Both
                        // exceptions are caught, so the block returns without changing badges. For
                        // example, "3" sets the unread count to 3, while "abc" does nothing.
                        val vmCount = data["vm_count"]
                        C.appHandler!!.post {
                            val count: Int
                            try {
                                count = vmCount!!.toInt()
                            } catch (e: Exception) {
                                return@post
                            }

                            BadjesManager.instance
                                .setUnreadVoicemailCountAndMaybeNotify(count)
                            // The badge count is set even when VMNotificationsManager.instance is
                            // null; only the notification is skipped in that case.
                            VMNotificationsManager.instance?.showVMNotification(count)
                        }
                    }
                    "sms" -> {
                        val smsText = data["message"] ?: ""
                        // The source for the caller's number is obtained and then updated with the
                        // SMS text as its last message, the current time, and both counters raised
                        // by one. For example, lastUnreadCount 2 becomes 3.
                        val source = SipImMessagesManager.initSourceForNumber(callerId)
                        SourcesRealm.instance.updateSource(
                            source, System.currentTimeMillis(), source.lastDisplayName,
                            smsText, source.lastUnreadCount + 1,
                            source.lastUnreadCountIncrements + 1
                        )

                        // No notification is shown while this source's chat is the one on screen.
                        // Otherwise the title prefers the source's first user display name over
                        // the pushed caller name, so a display name X gives "X(SMS)".
                        if (source.id != OneChatActivity.currentlyShownSource) {
                            val notificationsManager = ChatNotificationsManager.instance!!
                            source.firstUser?.displayName?.let { callerName = it }
                            notificationsManager.showMessageNotification(
                                "$callerName(SMS)",
                                R.string.new_message.stringFromRes(),
                                source.id
                            )
                        }

                        // Pending SMS are fetched only while the app is in the foreground,
                        // starting from the last SMS id already stored.
                        if (AppUtils.isRunningInForeground(this)) {
                            val lastSmsId = MessagesRealm.instance.getLastSmsId()
                            GetPendingSmsTask(null, lastSmsId).execute()
                        }
                    }
                    "message", "invite" -> {
                        // For both events, params holds a JSON string. A missing value drops the
                        // push, and malformed JSON is caught at the end and only logged.
                        val params = data["params"]
                        if (params == null) {
                            return
                        }

                        try {
                            val json = JSONObject(params)

                            // A missing "user" object is replaced by an empty one, so
                            // User().fromJson always receives an object.
                            var userObj: JSONObject? = json.optJSONObject("user")
                            if (userObj == null) userObj = JSONObject()

                            val realm = RealmDispatcher.getRealmInstance()
                            val user = User().fromJson(userObj)
                            val number = user.externalLogin
                            val contact =
                                ContactsRealm.instance.getContactBySipNumber(number, realm)
                            // The sender name is resolved in this order: a local contact matched
                            // by the user's externalLogin, then the pushed username, then an empty
                            // string.
                            val senderName = if (contact != null)
                                contact.displayName
                            else if (user.username != null)
                                user.username
                            else ""


                            if (event == "message") {

                                var messageObj: JSONObject? = json.optJSONObject("message")
                                if (messageObj != null) {
                                    val messageModel = Message().fromJson(messageObj)

                                    val text: String?

                                    if (messageModel.notificationType.contains("task.")) {

                                        var sourceObj: JSONObject? = json.optJSONObject("source")
                                        if (sourceObj == null) sourceObj = JSONObject()

                                        val taskName = sourceObj.optString("name") ?: ""

                                        val statusValue = messageModel.notificationType
                                            .replace("task.", "")
                                            .lowercase(Locale.getDefault())
                                        val status = TaskStatus.from(statusValue)
                                        // Only TASK_EXPIRED uses the status_changed_to phrase;
                                        // every other task type uses changed_status_to.
                                        val changedString = if (messageModel.notificationTypeEnum == NotificationType.TASK_EXPIRED)
                                            R.string.status_changed_to.stringFromRes()
                                        else R.string.changed_status_to.stringFromRes()

                                        val statusResource = TaskStatus.stringResources[status]

                                        var statusString = ""
                                        if (statusResource != null)
                                            statusString = statusResource.stringFromRes() ?: ""
                                        text = String.format(
                                            "%s %s. %s %s",
                                            changedString,
                                            statusString,
                                            R.string.task.stringFromRes(),
                                            taskName
                                        )
                                    } else if (messageModel.hasAttachments()) {

                                        // Audio and video attachments get fixed labels. Any other
                                        // attachment type falls back to the original name of the
                                        // first resource.
                                        val dictionary: Map<MessageType, String?> = mapOf(
                                            Pair(MessageType.audio, R.string.voice_message.stringFromRes()),
                                            Pair(MessageType.video, R.string.video_message.stringFromRes())
                                        )

                                        text = dictionary[messageModel.messageType]
                                            ?: messageModel.resources[0]!!.originalName
                                    } else {
                                        text = messageModel.content
                                    }

                                    // Only while the app is in the background, the message is
                                    // stored as MessageType.simple with the text built above
                                    // rather than the raw content. Storing happens only when no
                                    // message with the same id exists yet, so a repeated push is
                                    // not stored twice, and the source's unread count rises by
                                    // one.
                                    if (!AppUtils.isRunningInForeground(this)) {
                                        val lastMessage = MessagesRealm.instance
                                            .getMessageById(messageModel.id, realm)
                                        if (lastMessage == null) {
                                            MessagesRealm.instance
                                                .insertNewOfflineMessage(
                                                    text, messageModel.resources
                                                        .toTypedArray(), MessageType.simple,
                                                    null, messageModel.sourceID, messageModel.userID,
                                                    messageModel.id, realmInstance = realm
                                                )
                                            val source = SourcesRealm.instance
                                                .getSourceById(messageModel.sourceID)
                                            if (source != null) {
                                                SourcesRealm.instance.updateSource(
                                                    source, System.currentTimeMillis(), source.lastDisplayName,
                                                    text, source.lastUnreadCount + 1, realm = realm
                                                )
                                            }
                                        }
                                    }

                                    // The notification is skipped only when this chat is on
                                    // screen. Unlike the storing step above, it does not depend on
                                    // whether the app is in the foreground.
                                    if (OneChatActivity.currentlyShownSource != messageModel.sourceID) {
                                        ChatNotificationsManager.instance!!
                                            .showMessageNotification(
                                                senderName, R.string.new_message.stringFromRes(),
                                                messageModel.sourceID
                                            )
                                    }
                                }
                            } else if (event == "invite") {

                                // A missing invite object becomes an empty one. The invite is
                                // stored only in the background and only when its id is not
                                // already stored.
                                var inviteObj: JSONObject? = json.optJSONObject("invite")
                                if (inviteObj == null) inviteObj = JSONObject()

                                val inviteModel = Invite().fromJson(inviteObj)


                                if (!AppUtils.isRunningInForeground(this)) {
                                    val lastInvite = InvitesRealm.getInstance()
                                        .getInviteById(inviteModel.id, realm)
                                    if (lastInvite == null) {
                                        InvitesRealm.getInstance()
                                            .updateInvite(inviteModel, realm)
                                    }
                                }

                                val sourceId = inviteModel.sourceID

                                // The invite notification is shown even when the chat is on
                                // screen. Its wording depends on the source type: task invites use
                                // user_invited_to_task, and all others use user_invited_to_chat.
                                ChatNotificationsManager.instance!!.showInviteNotification(
                                    senderName, sourceId,
                                    (if (inviteModel.getSourceTypeEnum() == SourceType.task) R.string.user_invited_to_task
                                    else R.string.user_invited_to_chat).stringFromRes())

                            }
                            // On the normal path, the Realm instance opened above is closed after
                            // either event's branch.
                            RealmDispatcher.closeInstance(realm)
                        } catch (e: JSONException) {
                            Logger.d(TAG, Log.getStackTraceString(e))
                        }
                    }
                    "new_user" -> {
                        // An empty or missing contact number drops the push. The nickname is used
                        // only when no local contact matches.
                        val number = data["contact"]
                        val nickname = data["display_name"]
                        if (TextUtils.isEmpty(number)) return

                        val baseText = R.string.new_user_message.stringFromRes()

                        var contactId: Long = -1
                        val displayText: String

                        val realm = RealmDispatcher.getRealmInstance()
                        val contacts = ContactsRealm.instance.getContactsByNumber(number)

                        // When several contacts share the number, the first one supplies both the
                        // id and the display name. The text fills baseText with that name and
                        // Constants.appName.
                        if (contacts.size > 0) {
                            val contact = contacts[0]!!
                            contactId = contact.contactId

                            displayText = String.format(baseText!!, contact.displayName, Constants.appName)
                        } else {
                            val insteadOfName =
                                if (TextUtils.isEmpty(nickname)) number
                                else nickname

                            displayText = String.format(baseText!!, insteadOfName, Constants.appName)
                        }

                        // MainActivity receives the number and the contact id, and the id stays -1
                        // when no local contact matched.
                        val contactActivityIntent =
                            Intent(this, MainActivity::class.java)
                        contactActivityIntent.putExtra("open-number", number)
                        contactActivityIntent.putExtra("open-contact", contactId)

                        InfoNotificationsManager.getInstance()?.showInfoNotification(
                            displayText,
                            contactActivityIntent
                        )
                        RealmDispatcher.closeInstance(realm)
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG = "FirebasePushService"
    }
}
