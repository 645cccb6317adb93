/*
 * Maps SIP instant messages onto local chat sources and messages. initSourceForNumber resolves or
 * creates the user and source for a number. imReceived stores one message and adjusts that
 * source's unread counters, and receivedSmsArrayFromServer replays a server batch through
 * imReceived, skipping smsIds already stored. sendMessage stores the outgoing message, updates the
 * source preview and hands delivery to SendSmsTask. sendMessageAction and timer together describe
 * one pending send, which TimerCallbackUpdate rolls back when it is still pending; finishWork
 * clears both fields.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import com.jalnovex.commonappcomponents.main_classes.api.tasks.SendSmsTask
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.SmsFromServer
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.model.chats.UserType
import com.jalnovex.commonappcomponents.main_classes.realm.ContactsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import java.util.Timer
import java.util.TimerTask

object SipImMessagesManager {

    private const val TAG = "SipImMessagesManager"

    var listener: SipImMessageStatusChangedListener? = null

    /**
     * The send waiting for its confirmation, and the timer that undoes it when none comes.
     */
    var sendMessageAction: SendMessageAction? = null
    var timer: Timer? = null

    fun isWorking() = sendMessageAction != null

    /**
     * Cancelling before dropping the reference stops a scheduled rollback from firing after the
     * work has ended.
     */
    fun finishWork() {
        timer?.cancel()
        timer = null
        sendMessageAction = null
    }

    fun sipRegistered() {}

    fun initSourceForNumber(number: String) : Source {
        val contactsRealm = ContactsRealm.instance
        val usersRealm = UsersRealm.instance
        var lookupNumber = number
        // A contact matched on the last 8 digits supplies its stored number, so differently
        // formatted inputs for one phone resolve to the same user.
        val contactRealm = contactsRealm.getMatchLast8Digits(lookupNumber)
        lookupNumber = contactRealm?.number ?: lookupNumber
        // When no user has this number as extraIdentifier, a new offline user is created, named
        // after a user whose external login equals the number, or else after the number itself.
        var user = usersRealm.getUserByExtraIdentifier(lookupNumber)
        if (user == null) {
            val contact = contactRealm?.contact ?: contactsRealm.getContactByNumber(lookupNumber)
            val extUser = usersRealm.getUserByExternalLogin(lookupNumber)
            val displayName = extUser?.username ?: lookupNumber
            user = usersRealm.createNewOfflineUser(UserType.sipIm, lookupNumber, displayName, contact)
        }
        // Reuses the source whose first user is this user and creates one only when none exists.
        return SourcesRealm.instance.getSourceByFirstUserId(user.id) ?:
                SourcesRealm.instance.createNewOfflineSource(SourceType.sipIm, user)
    }

    fun receivedSmsArrayFromServer(smsFromServerArray: Array<SmsFromServer>) {
        // Ascending smsId order makes the messages get their timestamps in server order.
        smsFromServerArray.sortWith(Comparator { first, second -> (first.smsId - second.smsId).toInt() })
        // Starts from the current time, so three new messages get now+1, now+2 and now+3, while
        // already stored smsIds consume no increment.
        var creationTime = System.currentTimeMillis()
        for (smsFromServer in smsFromServerArray) {
            val message = MessagesRealm.instance.getMessageWithSmsId(smsId = smsFromServer.smsId)
            if (message == null) {
                // bump the timestamp so each inserted message gets a distinct one
                creationTime++
                val messageId = imReceived(smsFromServer.number, smsFromServer.body, smsFromServer.smsId, creationTime,
                        smsFromServer.dir == SmsFromServer.Direction.OUT)
                // Outgoing messages from the server are inserted first and then marked through
                // updateSipImMessageStatus with their smsId.
                if (smsFromServer.dir == SmsFromServer.Direction.OUT) {
                    MessagesRealm.instance.getMessageById(messageId)?.also {
                        MessagesRealm.instance.updateSipImMessageStatus(it, true, smsFromServer.smsId)
                    }
                }
            }
        }
    }

    fun imReceived(from: String, content: String, smsId: Long = -1,
                   timestampt: Long = System.currentTimeMillis(), isOutgoing: Boolean): Long {
        val source = initSourceForNumber(from)
        var unreadCount: Int
        var unreadCountIncrements: Int
        // Worked example with lastUnreadCount 5: an incoming message with increments 2 gives
        // 5-2+1=4, with increments 0 it gives 6, and an outgoing message keeps 5.
        var lastUnreadCount = source.lastUnreadCount
        source.apply {
            unreadCountIncrements = source.lastUnreadCountIncrements
            unreadCount = if (unreadCountIncrements > 0) {
                if (isOutgoing) {
                    lastUnreadCount
                } else {
                    lastUnreadCount - unreadCountIncrements + 1
                }
            } else {
                if (isOutgoing) {
                    lastUnreadCount
                } else {
                    lastUnreadCount + 1
                }
            }
        }


        // The source's update time is set to now, not to the message timestamp. Increments are
        // carried over for outgoing messages and reset to 0 for incoming ones.
        SourcesRealm.instance.updateSource(source, System.currentTimeMillis(),
                source.lastDisplayName, content, unreadCount, if (isOutgoing) unreadCountIncrements else 0)
        // The sender id is 0 for outgoing messages and otherwise the source's first user id,
        // falling back to 0.
        return MessagesRealm.instance.insertNewOfflineMessage(content, arrayOf(), MessageType.sipIm,
                "", source.id, if (isOutgoing) 0 else source.firstUser?.id ?: 0, smsId = smsId, timeStamp =  timestampt)
    }

    fun imStatusReceived(to: String, status: String) {
        Logger.d(TAG, "imStatusReceived $to $status")
    }

    /**
     * Returns false without storing anything when the source's first user has no extraIdentifier.
     */
    fun sendMessage(source: Source, content: String): Boolean {
        val extraIdentifier = source.firstUser?.extraIdentifier
        if (extraIdentifier != null) {
            val id = MessagesRealm.instance.insertNewOfflineMessage(content, arrayOf(), MessageType.sipIm, "", source.id, 0)
            // The preview is captured before updateSource overwrites it and is passed to
            // SendSmsTask along with the new message id and the source id.
            val oldValue = source.lastMessageContent
            SourcesRealm.instance.updateSource(source, System.currentTimeMillis(),
                    source.lastDisplayName, content, source.lastUnreadCount)

            val task = SendSmsTask(extraIdentifier, content, id, oldValue, source.id)
            task.execute()
            return true
        }
        return false
    }

    /**
     * Runs on the timer thread and posts its work to C.appHandler, so nothing happens if that
     * handler is null. isWorking is checked again on the handler thread. If a send is still
     * pending, it deletes the message, restores the earlier preview while keeping the update time
     * and unread count, and ends the work. It then asks for SIP unregistration.
     */
    internal class TimerCallbackUpdate : TimerTask() {
        override fun run() {
            C.appHandler?.post {
                if (isWorking()) {
                    MessagesRealm.instance.deleteMessageWithId(sendMessageAction!!.messageId)
                    SourcesRealm.instance.getSourceById(sendMessageAction!!.sourceId)?.let { oldSource ->
                        SourcesRealm.instance.updateSource(oldSource, oldSource.lastUpdateTime,
                                oldSource.lastDisplayName, sendMessageAction!!.lastMessageContentBeforeSend,
                                oldSource.lastUnreadCount)
                    }
                    finishWork()
                    SipRegistrationManager.unregisterIfAllowed()
                }
            }
        }
    }

    interface SipImMessageStatusChangedListener {
        fun messageStatusChanged(to: String, status: String)
    }

    /**
     * Holds what the rollback needs: the inserted message id, the preview text before sending and
     * the source id.
     */
    class SendMessageAction(val messageId: Long, val action: () -> Unit,
                            val lastMessageContentBeforeSend: String, val sourceId: Long)
}
