package com.jalnovex.commonappcomponents.main_classes.realm

import android.util.LongSparseArray
import com.jalnovex.commonappcomponents.main_classes.chat.models.SourceInfoParams
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceSettings
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher.getRealmInstance
import com.jalnovex.commonappcomponents.main_classes.utils.EmptyCallback
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort.DESCENDING
import java.util.Locale

/**
 * Chats and tasks (sources). Server sources have ids from 0 up; sources made on this device for SMS
 * have negative ids. The last* fields are kept here: the preview line, the display name taken from
 * the first user, and the unread count.
 */
class SourcesRealm private constructor() {
    enum class ChatsFilterMode {
        ALL, UNREAD
    }

    companion object {
        private const val ADMIN_ROLE = "admin"
        private var sInstance: SourcesRealm? = null

        @JvmStatic
        val instance: SourcesRealm
            get() {
                if (sInstance == null) sInstance = SourcesRealm()
                return sInstance!!
            }
    }

    fun getSourceById(id: Long, realm: Realm = getRealmInstance()): Source? {
        return realm.where(Source::class.java).equalTo("id", id).findFirst()
    }

    fun getSourceByFirstUserId(userId: Long): Source? {
        return getRealmInstance().where(Source::class.java).equalTo("firstUser.id", userId).findFirst()
    }

    /**
     * Newest first. tasks picks the task sources, otherwise every other source.
     */
    fun getSources(filterMode: ChatsFilterMode, tasks: Boolean): RealmResults<Source> {
        val query = getRealmInstance().where(Source::class.java)
        if (tasks) query.equalTo("type", SourceType.task.name) else query.notEqualTo("type", SourceType.task.name)
        if (filterMode == ChatsFilterMode.UNREAD) query.and().greaterThan("lastUnreadCount", 0)
        return query.findAll().sort("lastUpdateTime", DESCENDING)
    }

    /**
     * Sources whose unread count was raised by SMS pushes whose messages have not been fetched yet.
     */
    val sourcesWithSmsPushIncrements: RealmResults<Source>
        get() = getRealmInstance().where(Source::class.java).greaterThan("lastUnreadCountIncrements", 0).findAll()

    /**
     * A local source with the next free negative id, whose first user is user.
     */
    fun createNewOfflineSource(type: SourceType, user: User): Source {
        var result: Source? = null
        getRealmInstance().executeTransaction { realm ->
            val minId = realm.where(Source::class.java).min("id")?.toLong()
            val source = Source()
            source.id = if (minId != null && minId <= -1) minId - 1 else -1L
            source.type = type.name
            source.insertTime = System.currentTimeMillis()
            source.lastUpdateTime = source.insertTime
            source.firstUser = user
            source.users.add(user)
            setDisplayName(source, user)
            result = realm.copyToRealmOrUpdate(source)
        }
        return result!!
    }

    /**
     * Stores the sources of a login and deletes the stored server sources (and their messages)
     * that are not among them. The callback runs after the commit.
     */
    fun updateSources(sources: List<Source>, callback: EmptyCallback?) {
        getRealmInstance().executeTransaction { realm ->
            val timestamp = System.currentTimeMillis()
            for (source in sources) {
                updateSource(source, realm, timestamp)
            }
            val gone = realm.where(Source::class.java).lessThan("timestamp", timestamp).and().greaterThanOrEqualTo("id", 0).findAll()
            for (source in gone) {
                realm.where(Message::class.java).equalTo("sourceID", source.id).findAll().deleteAllFromRealm()
            }
            gone.deleteAllFromRealm()
        }
        callback?.call()
    }

    fun updateSource(source: Source) {
        getRealmInstance().executeTransaction { realm -> updateSource(source, realm, System.currentTimeMillis()) }
    }

    /**
     * A source from the server keeps what only this device knows: its first user and users, its
     * preview, display name and unread counts. Its messages are stored as MessagesRealm stores
     * server messages.
     */
    private fun updateSource(source: Source, realm: Realm, timestamp: Long): Source {
        val existing = getSourceById(source.id, realm)
        val incoming = source.messages.toList()
        source.messages = RealmList()
        if (existing != null) {
            source.firstUser = existing.firstUser
            source.users = RealmList<User>().apply { addAll(existing.users) }
            source.messages.addAll(existing.messages)
            source.lastUpdateTime = existing.lastUpdateTime
            source.lastMessageContent = existing.lastMessageContent
            source.lastDisplayName = existing.lastDisplayName
            source.lastDisplayNameLowercased = existing.lastDisplayNameLowercased
            source.lastUnreadCount = existing.lastUnreadCount
            source.lastUnreadCountIncrements = existing.lastUnreadCountIncrements
        }
        source.lastUpdateTime = maxOf(source.lastUpdateTime, source.insertTime)
        source.isMyUserAdmin = source.member?.role == ADMIN_ROLE
        source.timestamp = timestamp
        val stored = realm.copyToRealmOrUpdate(source)
        for (message in incoming) {
            message.timestamp = timestamp
            val storedMessage = MessagesRealm.instance.updateMessage(message, realm, true)
            if (!stored.messages.contains(storedMessage)) stored.messages.add(storedMessage)
            if (storedMessage.insertTime > stored.lastUpdateTime) {
                stored.lastUpdateTime = storedMessage.insertTime
                if (storedMessage.type != MessageType.notification.name) updateLastMessageContent(stored, storedMessage)
            }
        }
        updateUnreadCount(stored)
        return stored
    }

    /**
     * Sets the preview fields directly; unreadIncrements counts pushes whose messages are not
     * stored yet.
     */
    fun updateSource(source: Source, lastUpdateTime: Long, lastDisplayName: String, lastMessageContent: String, lastUnreadCount: Int,
                     lastUnreadCountIncrements: Int = source.lastUnreadCountIncrements, realm: Realm? = null) {
        (realm ?: getRealmInstance()).executeTransaction {
            source.lastUpdateTime = lastUpdateTime
            source.lastDisplayName = lastDisplayName
            source.lastDisplayNameLowercased = lastDisplayName.lowercase(Locale.getDefault())
            source.lastMessageContent = lastMessageContent
            source.lastUnreadCount = lastUnreadCount
            source.lastUnreadCountIncrements = lastUnreadCountIncrements
            it.insertOrUpdate(source)
        }
    }

    /**
     * Must run inside a transaction. No message leaves an empty preview; a message without text
     * shows its first attachment's name.
     */
    fun updateLastMessageContent(source: Source, message: Message?) {
        source.lastMessageContent = when {
            message == null -> ""
            message.content.isNotEmpty() || !message.hasAttachments() -> message.content
            else -> message.resources[0]!!.originalName
        }
    }

    /**
     * Must run inside a transaction. Counts the messages of others after the member's last read
     * one; a source without a member (an SMS source) keeps the count it was given.
     */
    fun updateUnreadCount(source: Source) {
        val member = source.member ?: return
        source.lastUnreadCount = MessagesRealm.instance.getNotMineMessages(source.id, member.lastReadMessageID).size
    }

    fun updateSourceUnreadCount(source: Source) {
        getRealmInstance().executeTransaction { updateUnreadCount(source) }
    }

    fun updateSourceAfterMessagesDeletion(sourceId: Long) {
        updateSourceWithId(sourceId) { source ->
            val lastMessage = MessagesRealm.instance.getMessages(sourceId).firstOrNull { it.type != MessageType.notification.name }
            updateLastMessageContent(source, lastMessage)
            updateUnreadCount(source)
        }
    }

    /**
     * Maps source ids to user ids; each found user becomes its source's first user and gives it
     * its display name.
     */
    fun updateSourcesFirstUsers(firstUsers: LongSparseArray<Long>) {
        getRealmInstance().executeTransaction { realm ->
            for (i in 0 until firstUsers.size()) {
                val source = getSourceById(firstUsers.keyAt(i), realm) ?: continue
                val user = UsersRealm.instance.getUserById(firstUsers.valueAt(i), realm) ?: continue
                source.firstUser = user
                setDisplayName(source, user)
            }
        }
    }

    /**
     * Adds the stored copies of users to the source's users, after clearing them when replace is
     * set.
     */
    fun updateSoureUsers(sourceId: Long, users: Array<User>, replace: Boolean) {
        updateSourceWithId(sourceId) { source ->
            if (replace) source.users.clear()
            for (user in users) {
                val storedUser = UsersRealm.instance.getUserById(user.id, getRealmInstance()) ?: continue
                if (!source.users.contains(storedUser)) source.users.add(storedUser)
            }
        }
    }

    fun removeUserFromSource(sourceId: Long, userId: Long) {
        updateSourceWithId(sourceId) { source ->
            if (source.users.removeAll { it?.id == userId } && source.membersAmount > 0) source.membersAmount -= 1
        }
    }

    /**
     * The status is read for tasks only, as Source.fromJson does.
     */
    fun updateSourceInfo(sourceId: Long, info: SourceInfoParams) {
        updateSourceWithId(sourceId) { source ->
            source.membersAmount = info.membersAmount
            if (source.sourceType == SourceType.task) source.taskStatus = info.status
        }
    }

    fun updateSourceName(sourceId: Long, name: String?) {
        updateSourceWithId(sourceId) { it.name = name ?: "" }
    }

    fun increamentMembersAmount(sourceId: Long) {
        updateSourceWithId(sourceId) { it.membersAmount += 1 }
    }

    fun updateDescription(sourceId: Long, description: String) {
        updateSourceWithId(sourceId) { it.description = description }
    }

    fun updateDeadlineTime(sourceId: Long, deadlineTime: Long) {
        updateSourceWithId(sourceId) { it.taskDeadline = deadlineTime }
    }

    /**
     * Turns auto-deletion of messages on or off, recording who changed it.
     */
    fun updateSourceSettingsWith(enable: Boolean, changerId: Long, sourceId: Long) {
        updateSourceWithId(sourceId) { source ->
            val settings = source.settings ?: SourceSettings()
            settings.autoDeleteMessages = enable
            settings.autoDeleteMessagesActivatorID = changerId
            settings.timestamp = System.currentTimeMillis()
            source.settings = settings
            getRealmInstance().insertOrUpdate(source)
        }
    }

    /**
     * Deletes the source with its messages.
     */
    fun deleteSourceWithId(id: Long) {
        getRealmInstance().executeTransaction { realm ->
            realm.where(Message::class.java).equalTo("sourceID", id).findAll().deleteAllFromRealm()
            getSourceById(id, realm)?.deleteFromRealm()
        }
    }

    private fun setDisplayName(source: Source, user: User) {
        source.lastDisplayName = user.displayName
        source.lastDisplayNameLowercased = source.lastDisplayName.lowercase(Locale.getDefault())
    }

    private fun updateSourceWithId(sourceId: Long, update: (Source) -> Unit) {
        getRealmInstance().executeTransaction { realm ->
            getSourceById(sourceId, realm)?.let(update)
        }
    }
}
