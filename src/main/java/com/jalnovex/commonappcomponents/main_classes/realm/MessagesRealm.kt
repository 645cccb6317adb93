/*
 * Keeps the local Realm copy of chat messages in step with the server and the send queue, through
 * one lazily created shared instance. Messages with negative ids are local ones not yet confirmed;
 * server messages have ids of zero or more. A server batch goes through updateMessages, which
 * upserts each message through updateMessage(message, realm, checkRequestID) and then prunes
 * stored messages in the given id range that the batch did not touch. Methods that take a Realm
 * run inside the caller's write transaction; the others open their own, synchronous or async. The
 * delete paths also remove attachment resources and downloaded files once no remaining message
 * refers to them.
 */
package com.jalnovex.commonappcomponents.main_classes.realm

import android.content.Context
import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Resource
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher.getRealmInstance
import com.jalnovex.commonappcomponents.main_classes.utils.EmptyCallback
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort.ASCENDING
import io.realm.Sort.DESCENDING
import java.io.File
import java.util.Locale

/**
 * The constructor is private, so the only way in is the companion's instance property.
 */
class MessagesRealm private constructor() {
    companion object {
        private var sInstance: MessagesRealm? = null
        @JvmStatic
        val instance: MessagesRealm
            get() {
                // Created on the first read of instance and reused by every later read.
                if (sInstance == null) sInstance = MessagesRealm()
                return sInstance!!
            }
    }

    fun updateMessages(messages: Array<Message>, sourceId: Long, firstId: Long, lastId: Long, callback: EmptyCallback?) {
        // With no messages and no id range there is nothing to upsert or prune, so the method
        // returns without opening a transaction and without calling the callback.
        if (messages.isEmpty() && firstId < 0 && lastId < 0) {
            return
        }

        getRealmInstance().executeTransaction { realm ->
            updateMessages(messages, sourceId, firstId, lastId, realm)
        }

        // executeTransaction is synchronous, so the callback runs only after the write has
        // committed.
        callback?.call()
    }

    fun updateMessages(messages: Array<Message>, sourceId: Long, firstId: Long, lastId: Long, realm: Realm) {
        if (messages.isEmpty() && firstId < 0 && lastId < 0) return
        // One timestamp is shared by the whole batch, so any stored message still older than it
        // was not in this batch. Example: batch at time T with firstId 10 and lastId 20; a stored
        // message with id 15 and a timestamp below T is deleted, while id 25 or a pending id of -2
        // is kept.
        val timeStamp = System.currentTimeMillis()
        for (message in messages) {
            message.timestamp = timeStamp
            updateMessage(message, realm, false)
        }

        // A negative bound leaves that side open; firstId 10 with lastId -1 prunes every untouched
        // id from 10 upwards.
        if (firstId >= 0 || lastId >= 0) {
            //removing messages, which weren't updated
            var query = realm.where(Message::class.java).equalTo("sourceID", sourceId).and().lessThan("timestamp", timeStamp).and().greaterThanOrEqualTo("id", 0)

            if (firstId >= 0) {
                query = query.and().greaterThanOrEqualTo("id", firstId)
            }

            if (lastId >= 0) {
                query = query.and().lessThanOrEqualTo("id", lastId)
            }

            // Only the Message rows are removed here; their resources and files are not touched.
            query.findAll().deleteAllFromRealm()
        }
    }

    /**
     * Includes pending negative-id messages, newest insertTime first.
     */
    fun getMessages(sourceId: Long): RealmResults<Message> = getMessages(sourceId, positiveIdsOnly = false, ascending = false)

    /**
     * The conditions are joined with OR. An empty array adds no condition, so every stored Message
     * is returned.
     */
    fun getMessages(ids: Array<Long>): RealmResults<Message> {
        val query = getRealmInstance().where(Message::class.java)
        for (i in ids.indices) {
            if (i > 0) query.or()
            query.equalTo("id", ids[i])
        }
        return query.findAll()
    }

    /**
     * Pending local messages from every source, oldest insertTime first.
     */
    val pendingMessages: RealmResults<Message>
        get() = getRealmInstance().where(Message::class.java).lessThan("id", 0).findAll().sort("insertTime", ASCENDING)

    fun getSentMessagesWithRequestId(requestId: String): RealmResults<Message> {
        return getRealmInstance().where(Message::class.java).equalTo("requestID", requestId).findAll()
    }

    fun getMessages(sourceId: Long, positiveIdsOnly: Boolean, ascending: Boolean): RealmResults<Message> {
        val query = getRealmInstance().where(Message::class.java).equalTo("sourceID", sourceId)

        // The positive-only filter is id >= 0, so id 0 counts as a server message.
        return (if (positiveIdsOnly) query.and().greaterThanOrEqualTo("id", 0) else query).findAll().sort("insertTime", if (ascending) ASCENDING else DESCENDING)
    }

    /**
     * Matches against contentLowercase with Realm's default case-sensitive contains, so the caller
     * should pass lowercase text to get a case-insensitive search.
     */
    fun getMessages(matchingText: String, sourceId: Long): RealmResults<Message> {
        return getRealmInstance()
                .where(Message::class.java)
                .equalTo("sourceID", sourceId)
                .and()
                .notEqualTo("type", MessageType.notification.name)
                .and()
                .contains("contentLowercase", matchingText)
                .findAll()
                .sort("insertTime", DESCENDING)
    }

    /**
     * Messages in the source from other users, excluding notifications, with ids strictly above
     * greaterThanId, in ascending id order.
     */
    fun getNotMineMessages(sourceId: Long, greaterThanId: Long): RealmResults<Message> {
        return getRealmInstance().where(Message::class.java)
                .equalTo("sourceID", sourceId)
                .and()
                .notEqualTo("userID", UserStore.instance.chatUserId)
                .and()
                .notEqualTo("type", MessageType.notification.name)
                .and()
                .greaterThan("id", greaterThanId)
                .findAll()
                .sort("id", ASCENDING)
    }

    /**
     * Link query through the resources list; the delete paths use its size to see how many
     * messages share one file.
     */
    fun getMessagesWithResourceWithLocalUrl(localUrl: String): RealmResults<Message> {
        return getRealmInstance().where(Message::class.java).equalTo("resources.localUrl", localUrl).findAll()
    }

    /**
     * The message is upserted with the requestID check, so a matching pending copy is replaced.
     * Its source advances lastUpdateTime and gains the managed message only when the message is
     * strictly newer. The unread count is recalculated even when it is not newer.
     */
    fun updateMessage(message: Message) {
        getRealmInstance().executeTransaction { realm ->
            message.timestamp = System.currentTimeMillis()
            val updatedMessage = updateMessage(message, realm, true)

            val source = realm.where(Source::class.java).equalTo("id", message.sourceID).findFirst()

            if (source != null) {
                // An equal insertTime does not count as newer, so the message is not appended to
                // source.messages a second time.
                if (message.insertTime > source.lastUpdateTime) {
                    source.lastUpdateTime = message.insertTime
                    if (message.type != MessageType.notification.name) {
                        SourcesRealm.instance.updateLastMessageContent(source, message)
                    }
                    source.messages.add(updatedMessage)
                }

                SourcesRealm.instance.updateUnreadCount(source)

                realm.insertOrUpdate(source)
            }
        }
    }

    fun deleteMessagesForSourceId(sourceId: Long) {
        getRealmInstance().executeTransaction { realm ->
            val messages = realm.where(Message::class.java).equalTo("sourceID", sourceId).findAll()
            // The size check only avoids an empty bulk delete; resources and files are left in
            // place.
            if (messages.size > 0) {
                messages.deleteAllFromRealm()
            }
        }
    }

    fun getMessageWithRequestId(requestId: String?): Message? {
        return getRealmInstance().where(Message::class.java).equalTo("requestID", requestId).findFirst()
    }

    /**
     * Returns 0 when there are no messages or max finds no value.
     */
    fun getLastSmsId(realm: Realm = getRealmInstance()): Long {
        val max = realm.where(Message::class.java).max("smsId")
        return max?.toLong() ?: 0L
    }

    /**
     * The defaulted realm comes before smsId, so callers that omit realm must pass smsId by name.
     */
    fun getMessageWithSmsId(realm: Realm = getRealmInstance(), smsId: Long): Message? {
        return realm.where(Message::class.java).equalTo("smsId", smsId).findFirst()
    }

    /**
     * Inserts a local message and returns the id it was given. A negative id argument means the
     * next free pending id.
     */
    fun insertNewOfflineMessage(content: String?, resources: Array<Resource>, type: MessageType, requestId: String?, sourceId: Long, userId: Long, id: Long = -1L, replyToId: Long? = null, forwardMessageId: Long? = null, forwardFromSourceId: Long? = null, forwardUserId: Long? = null, smsId: Long = 0, timeStamp: Long = System.currentTimeMillis(), realmInstance: Realm? = null): Long {
        // The new id is one below the smallest stored id, but never above -1. Examples: min -3
        // gives -4, min -1 gives -2, min 5 or no messages gives -1. newId is captured and changed
        // in the closure; the synchronous transaction has finished before it is returned.
        var newId = if (id >= 0) id else -1
        (realmInstance ?: getRealmInstance()).executeTransaction {
            if (newId < 0) {
                val minId = it.where(Message::class.java).min("id")
                if (minId != null) {
                    minId.toLong().let { newId = if (it <= newId) it - 1 else newId }
                }
            }

            val message = Message().apply {
                this.id = newId
                this.content = content ?: ""
                // Fills the search field read by getMessages(matchingText, sourceId).
                contentLowercase = this.content!!.lowercase(Locale.getDefault())
                this.sourceID = sourceId
                requestID = requestId ?: ""
                this.type = type.name
                this.userID = userId

                // -1 marks a missing reply or forward reference; updateMessage tests
                // forwardFromMessageID < 0 for this.
                this.replyToId = replyToId ?: -1
                forwardFromMessageID = (forwardMessageId ?: -1)
                forwardFromSourceID = (forwardFromSourceId ?: -1)
                forwardFromUserID = (forwardUserId ?: -1)
                this.smsId = smsId
                this.timestamp = timeStamp
                // A new local message has insertTime equal to its timestamp, which orders it among
                // pending messages.
                insertTime = this.timestamp
            }

            val resourceList = RealmList<Resource>()
            for (resource in resources) {
                // Each resource is first copied into Realm, and the managed copies are what the
                // message list holds.
                resourceList.add(it.copyToRealmOrUpdate(resource))
            }
            message.resources = resourceList

            it.insertOrUpdate(message)
        }
        return newId
    }

    /**
     * Deletes one message in a synchronous transaction. An attachment's file and resource row go
     * only when no other message uses that localUrl and the path passes the download-folder test.
     * Other resources stay in Realm.
     */
    fun deleteMessageWithId(messageId: Long) {
        getRealmInstance().executeTransaction { realm ->
            val message = getMessageById(messageId, realm)
            if (message != null) {
                if (message.hasAttachments()) {
                    val resourcesToDelete = ArrayList<Resource>()
                    for (resource in message.resources) {
                        val localUrlString = resource.localUrl ?: ""
                        // The count still includes the message being deleted, so a size below 2
                        // means no other message refers to the file.
                        if (getMessagesWithResourceWithLocalUrl(localUrlString).size < 2) {
                            // Requires C.appContext to be set. Only paths that contain the package
                            // name and, ignoring case, "downloads" are deleted from disk.
                            if (localUrlString.contains(C.appContext!!.packageName) && localUrlString.lowercase(Locale.getDefault()).contains("downloads")) {
                                File(localUrlString).delete()
                                resourcesToDelete.add(resource)
                            }
                        }
                    }
                    // Resources are removed after the loop, so message.resources is not changed
                    // while it is being iterated.
                    for (resource in resourcesToDelete) {
                        resource.deleteFromRealm()
                    }
                }
                message.deleteFromRealm()
            }
        }
    }

    /**
     * Negative source ids are ignored, and notification messages in the source are kept.
     */
    fun deleteMessagesForSourceIdAfterCleanAll(sourceId: Long) {
        if (sourceId < 0) return
        getRealmInstance().executeTransaction { realm ->
            val messages = realm.where(Message::class.java).equalTo("sourceID", sourceId).and().notEqualTo("type", MessageType.notification.name).findAll()
            deleteMessagesInTransaction(messages)
        }
    }

    /**
     * The empty check matters: a query with no conditions would match and delete every message.
     */
    fun deleteMessagesWithIds(messageIds: Array<Long>) {
        if (messageIds.isEmpty()) return
        getRealmInstance().executeTransaction { realm ->
            var query = realm.where(Message::class.java)
            var isFirst = true
            for (id in messageIds) {
                if (!isFirst) {
                    query.or()
                } else {
                    isFirst = false
                }
                query = query.equalTo("id", id)
            }

            val messagesToDelete = query.findAll()
            deleteMessagesInTransaction(messagesToDelete)
        }
    }

    /**
     * Must run inside a write transaction. Paths are collected before the resource rows are
     * deleted, because deleted objects can no longer be read.
     */
    private fun deleteMessagesInTransaction(messagesToDelete: RealmResults<Message>) {
        val filesToDelete = ArrayList<String>()
        for (message in messagesToDelete) {
            if (message.hasAttachments()) {
                for (resource in message.resources) {
                    resource?.localUrl?.let { filesToDelete.add(it) }
                }
                // Resources of messages without attachments are not touched.
                message.resources.deleteAllFromRealm()
            }
        }

        messagesToDelete.deleteAllFromRealm()

        // Runs after the messages are deleted, so the lookup counts only messages that remain and
        // an empty result means the file is unused.
        for (fileName in filesToDelete) {
            if (getMessagesWithResourceWithLocalUrl(fileName).isEmpty() && fileName.contains(C.appContext!!.packageName) && fileName.lowercase(Locale.getDefault()).contains("downloads")) {
                File(fileName).delete()
            }
        }
    }

    fun deleteMessageWithRequestId(requestId: String?) {
        // Async: the method returns before the delete runs, and the message's resources are not
        // removed.
        getRealmInstance().executeTransactionAsync { realm ->
            val message = realm.where(Message::class.java).equalTo("requestID", requestId).findFirst()
            if (message != null) {
                message.deleteFromRealm()
            }
        }
    }

    /**
     * Async; a message that no longer exists is skipped.
     */
    fun changeReadersAmount(messageId: Long, readersAmount: Int) {
        getRealmInstance().executeTransactionAsync { realm ->
            val message = getMessageById(messageId, realm)
            if (message != null) {
                message.readersAmount = readersAmount
                realm.insertOrUpdate(message)
            }
        }
    }

    fun getMessageById(messageId: Long): Message? {
        return getMessageById(messageId, getRealmInstance())
    }

    fun getMessageById(messageId: Long, realm: Realm): Message? {
        return realm.where(Message::class.java).equalTo("id", messageId).findFirst()
    }

    /**
     * Only the first resource is updated; messages without attachments are ignored.
     */
    fun updateLocalUrlForMessage(messageId: Long, localFileUrl: String?) {
        getRealmInstance().executeTransaction { realm ->
            val message = getMessageById(messageId, realm)
            if (message != null && message.hasAttachments()) {
                val firstResource = message.resources.get(0)
                firstResource!!.localUrl = localFileUrl
            }
        }
    }

    /**
     * Must run inside a write transaction. With checkRequestID and a non-empty requestID, the
     * pending copy with the same requestID and a negative id is deleted. Unless that copy was a
     * forward, its first resource's localUrl is first carried over to the incoming message's first
     * resource. Every resource then goes through ResourcesRealm, and the managed copy of the
     * message is returned.
     */
    fun updateMessage(message: Message, realm: Realm, checkRequestID: Boolean): Message {
        //this is required for removing temp message and saving attachment's local url.
        if (checkRequestID) {
            val requestID = message.requestID
            if (!TextUtils.isEmpty(requestID)) {
                val messageToDelete = realm.where(Message::class.java).equalTo("requestID", requestID).and().lessThan("id", 0).findFirst()
                if (messageToDelete != null) {
                    // For a forwarded pending copy (forwardFromMessageID >= 0), no localUrl is
                    // carried over and its resources are not deleted; only the message row is
                    // removed.
                    if (messageToDelete.hasAttachments() && messageToDelete.forwardFromMessageID < 0) {
                        val localUrl = messageToDelete.resources.get(0)!!.localUrl

                        if (message.hasAttachments()) {
                            message.resources.get(0)!!.localUrl = localUrl
                        }

                        //deleting resources, otherwise they'll be alive and populate data base
                        val resources = messageToDelete.resources
                        resources.deleteAllFromRealm()
                    }
                    messageToDelete.deleteFromRealm()
                }
            }
        }
        val finalResources = RealmList<Resource>()
        if (message.hasAttachments()) {
            for (resource in message.resources) {
                finalResources.add(ResourcesRealm.getInstance().updateResource(resource, realm))
            }
            message.resources = finalResources
        }


        // The managed copy, not the argument, is what callers should keep; updateMessage(message)
        // appends it to source.messages.
        return realm.copyToRealmOrUpdate(message)
    }

    /**
     * The status and smsId are written to the message inside the transaction, then insertOrUpdate
     * stores it.
     */
    fun updateSipImMessageStatus(message: Message, status: Boolean, smsId: Long) {
        getRealmInstance().executeTransaction { realm ->
            message.sipImMessageSend = status
            message.smsId = smsId
            realm.insertOrUpdate(message)
        }
    }

    fun maybeCreateLowCaseContents() {
        val prefs = C.appContext!!.getSharedPreferences(C.appContext!!.packageName, Context.MODE_PRIVATE)
        // The flag lives in preferences named after the package, so the lowercase pass runs once
        // per install, again only until one pass has committed.
        if (prefs.getBoolean("created_lowercase", false)) return
        val realm = getRealmInstance()
        realm.executeTransactionAsync({ realm1 ->
            // queried inside the async transaction, results of the calling thread can't be read here
            val messages = realm1.where(Message::class.java).notEqualTo("type", MessageType.notification.name).findAll()
            for (message in messages) {
                // content must be non-null for every non-notification message, or the pass throws
                // and the flag is never written.
                message.contentLowercase = message.content!!.lowercase(Locale.getDefault())
            }
        }, {
            // The flag is written only after the async transaction has committed.
            prefs.edit().putBoolean("created_lowercase", true).apply()
        })
    }

    /**
     * Clears userID on every stored sipIm message with a positive userID. There is no completion
     * flag, so each call rewrites whatever matches at that moment; the results are read on this
     * thread and changed in a synchronous transaction on the same Realm.
     */
    fun maybeMigrateToSipImUserId() {
        val realm = getRealmInstance()
        val messages = realm.where(Message::class.java)
                .equalTo("type", "sipIm")
                .and()
                .greaterThan("userID", 0)
                .findAll()
        if (messages.size > 0) {
            realm.executeTransaction { realm1 ->
                for (message in messages) {
                    message.userID = 0L
                }
            }
        }
    }
}
