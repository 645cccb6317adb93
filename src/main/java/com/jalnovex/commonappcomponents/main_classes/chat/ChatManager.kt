/*
 * Keeps one chat session over a socket: it sends request events, tracks their replies and routes
 * each incoming event to a processor chosen by its "event" name. Those processors call back into
 * this object, which writes the results to the Realm stores and notifies listeners. An event that
 * carries a request ID is kept in the active map until a reply with the same ID arrives or 3
 * seconds pass, and its callback then gets either the reply params or an ErrorParams. Until login
 * sets AUTHORIZED, only the account/login event is sent; one other event can wait in the pending
 * map, and onConnectionLogin syncs the stores and then sends it. EventBus upload and download
 * completions finish or discard attachment messages.
 */
package com.jalnovex.commonappcomponents.main_classes.chat

import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import com.google.gson.Gson
import com.jalnovex.commonappcomponents.main_classes.chat.event_processors.BaseChatEventProcessor
import com.jalnovex.commonappcomponents.main_classes.chat.event_processors.ConnectionEventsProcessor
import com.jalnovex.commonappcomponents.main_classes.chat.event_processors.InviteEventProcessor
import com.jalnovex.commonappcomponents.main_classes.chat.event_processors.MessageEventProcessor
import com.jalnovex.commonappcomponents.main_classes.chat.event_processors.SourceEventProcessor
import com.jalnovex.commonappcomponents.main_classes.chat.event_processors.UserEventsProcessor
import com.jalnovex.commonappcomponents.main_classes.chat.models.ChatEvent
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.BasicMessageParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ErrorParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.LoginParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.LoginResponseParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.MultipleMessagesDeleteParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.OnlineStatusParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ReadersAmountParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdUserIdParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateAvatarParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateDeadlineParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateNameParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateSourceDescriptionParams
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.SendMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.SendMultipleMessagesRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.SourceFirstUserRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.SourceInfoRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.user.UserInfoRequest
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.events.DownloadCompleteEvent
import com.jalnovex.commonappcomponents.main_classes.events.UploadCompleteEvent
import com.jalnovex.commonappcomponents.main_classes.managers.DownloadManager
import com.jalnovex.commonappcomponents.main_classes.managers.UploadManager
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Invite
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.User
import com.jalnovex.commonappcomponents.main_classes.realm.DownloadEntryRealm
import com.jalnovex.commonappcomponents.main_classes.realm.InvitesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.ResourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourceMembersRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.sockets.ChatSocketConnection
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.notification.NotificationType
import com.jalnovex.commonappcomponents.main_classes.utils.DateTimeUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.SourcesDraftsManager
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * As a Kotlin object there is exactly one instance, and the init block runs on first access, so
 * that first access registers with EventBus and builds the socket connection.
 */
object ChatManager: ChatSocketConnection.ChatConnectionListener, ConnectionEventsProcessor.ConnectionEventListener,
    UserEventsProcessor.OnUserEventsListener, SourceEventProcessor.SourceEventsListener,
    MessageEventProcessor.MessageEventsListener, InviteEventProcessor.InviteEventsListener {

    private const val TAG = "ChatManager"

    /**
     * Keyed by the "event" string of each incoming JSON object; onMessage skips any object whose
     * name has no entry here.
     */
    private val mProcessors: MutableMap<String, BaseChatEventProcessor>
    private val mChatSocketConnection: ChatSocketConnection
    private val mGson: Gson = Gson()

    /**
     * Holds at most one request, because sendEvent clears the map before inserting;
     * onConnectionLogin empties it and sends what was there.
     */
    private val mPendingRequests : MutableMap<String, Request?>
    /**
     * Requests sent and awaiting a reply, keyed by requestID; once answered or timed out the entry
     * is set to null rather than removed, so a null value means the request is finished.
     */
    private val mActiveRequests : MutableMap<String, Request?>

    /**
     * Each listener appears once, because subscribe checks contains first; onUserUpdateAvatar and
     * onUserOnline walk these lists in insertion order.
     */
    private val mAvatarChangeListeners: MutableList<AvatarChangeListener>
    private val mOnlineStatusChangeListeners: MutableList<OnlineStatusChangeListener>

    /**
     * The setter stores the value and then calls connectionStateListener only for a non-null
     * value; assigning null is stored without a notification.
     */
    var connectionState: State? = null
        private set(value) {
            field = value
            connectionStateListener?.invoke(value ?: return)
        }

    var connectionStateListener: ((State) -> Unit)? = null

    /**
     * Called at the end of onSourceCreate with the new source's id.
     */
    var mSourceCreationListener: SourceCreationListener? = null

    var mLastCreatedSourceId = -1

    /**
     * Called inside the updateSources completion in onConnectionLogin, after the first-user
     * request, the pending-message resend and the sync update have been started.
     */
    var onConnectionSourcesSyncronizedListener: (() -> Unit)? = null

    /**
     * Each processor gets this object as its listener, and the map keys must equal the "event"
     * values the server sends, or onMessage drops those events.
     */
    init {
        mPendingRequests = mutableMapOf()
        mActiveRequests = mutableMapOf()
        mAvatarChangeListeners = mutableListOf()
        mOnlineStatusChangeListeners = mutableListOf()
        EventBus.getDefault().register(this)
        mChatSocketConnection = ChatSocketConnection(this)
        mProcessors = HashMap()
        mProcessors["connection"] = ConnectionEventsProcessor(this)
        mProcessors["message"] = MessageEventProcessor(this)
        mProcessors["user"] = UserEventsProcessor(this)
        mProcessors["source"] = SourceEventProcessor(this)
        mProcessors["invite"] = InviteEventProcessor(this)
    }

    /**
     * Does nothing when endpointId is empty. Otherwise LoginParams is serialized to JSON, turned
     * into UTF-8 bytes and Base64-encoded, and the single-line result is passed to the socket.
     */
    fun connect() {
        val userStore = UserStore.instance
        val endpointId = userStore.endpointId
        val sipUser = Utils.stringToLong(userStore.sipUser)
        val extensionId = userStore.extensionId
        val token = userStore.firebaseDeviceToken
        if (!TextUtils.isEmpty(endpointId)) {
            val params = LoginParams(null, extensionId, Utils.stringToLong(endpointId), sipUser, token)
            val json = Gson().toJson(params)
            Logger.d(TAG, "connecting to chat with params $json")
            val data = json.toByteArray(Charsets.UTF_8)
            val base64 = android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT)
            // Base64.DEFAULT inserts a line break after every 76 output characters; for example a
            // 100-byte JSON encodes to 136 characters split over two lines, and this regex joins
            // them into one 136-character token.
            val base = base64.replace("[\n\r]".toRegex(), "")
            mChatSocketConnection.connect(base)
        }
    }

    fun disconnect() {
        mChatSocketConnection.disconnect()
    }

    // region Online status change

    fun subscribeForOnlineChanges(listener: OnlineStatusChangeListener) {
        // Adding the same listener twice has no effect, and removing one that was never added
        // changes nothing.
        if (!mOnlineStatusChangeListeners.contains(listener)) {
            mOnlineStatusChangeListeners.add(listener)
        }
    }

    fun unsubscribeForOnlineChanges(listener: OnlineStatusChangeListener) {
        mOnlineStatusChangeListeners.remove(listener)
    }

    interface OnlineStatusChangeListener {
        fun onOnlineStatusChanged(userId: Long, status: Boolean)
    }

    // endregion

    // region Avatar change

    fun subscribeForAvatarChanges(listener: AvatarChangeListener) {
        if (!mAvatarChangeListeners.contains(listener)) {
            mAvatarChangeListeners.add(listener)
        }
    }

    fun unsubscribeForAvatarChanges(listener: AvatarChangeListener) {
        mAvatarChangeListeners.remove(listener)
    }

    interface AvatarChangeListener {
        fun onAvatarChanged(userId: Long)
    }

    // endregion

    override fun onConnected() {
        // Do nothing for now
    }

    /**
     * Resets the session: the state becomes NOT_CONNECTED (which notifies
     * connectionStateListener), sync marks are cleared, the resource token is blanked and every
     * upload and download is cancelled.
     */
    override fun onDisconnected() {
        connectionState = State.NOT_CONNECTED
        MessagesSyncManager.clearAllMarks()
        UserStore.instance.resourceToken = ""
        DownloadManager.instance.cancelAllDownloads()
        UploadManager.instance.cancelAllUploads()
    }

    /**
     * Finds the first data entry with a non-empty requestID and uses its action for the login
     * check. With no such entry the event is dropped and the callback is never called. While not
     * AUTHORIZED, anything other than account/login is either queued (when enqueue is true) or
     * dropped without a callback. Otherwise the request is registered as active, sent, and timed
     * out after 3 seconds.
     */
    fun sendEvent(chatEvent: ChatEvent, enqueue: Boolean, callback: ((Any?) -> Unit)?) {
        var requestId = ""

        val chatEventEventName = chatEvent.event
        var chatEventActionName = ""

        // Only the first entry with a requestID counts; entries after it never decide the key or
        // the action.
        for (actionData in chatEvent.data) {
            if (!TextUtils.isEmpty(actionData.requestID)) {
                requestId = actionData.requestID
                chatEventActionName = actionData.action
                break
            }
        }

        if (TextUtils.isEmpty(requestId)) {
            return
        }

        val request = Request(chatEvent, callback)
        if (connectionState != State.AUTHORIZED) {
            // Example: a "message"/"send" event while NOT_CONNECTED with enqueue true is queued
            // and replaces any request queued earlier; with enqueue false it is dropped.
            if (chatEventEventName != "account" || chatEventActionName != "login") {
                if (enqueue) {
                    mPendingRequests.clear()
                    mPendingRequests[requestId] = request
                }
                return
            }

        }

        // The request is registered before sending, so a reply that arrives quickly still finds
        // its callback.
        mActiveRequests[requestId] = request

        // The payload is always a JSON array, the same shape onMessage expects for incoming data.
        val eventsToSend = arrayOf<ChatEvent>(chatEvent)

        val json = mGson.toJson(eventsToSend)
        mChatSocketConnection.sendMessage(json)
        // Needs C.appHandler to be set, otherwise the !! throws. After 3000 ms an entry that is
        // still non-null gets ErrorParams and is nulled. When the reply is handled first,
        // onMessage has already nulled the entry, so this timeout does nothing.
        C.appHandler!!.postDelayed({
            val mapRequest = mActiveRequests[requestId]
            if (mapRequest != null) {
                val mapCallback = mapRequest.mCallback
                mapCallback?.invoke(ErrorParams())
                mActiveRequests[requestId] = null
            }
        }, 3000)
    }

    /**
     * Sends the array as it is: no requestID tracking, no authorization check, no queueing and no
     * callbacks.
     */
    fun sendBatchEvents(events: Array<ChatEvent>) {
        val json = mGson.toJson(events)
        mChatSocketConnection.sendMessage(json)
    }

    /**
     * Expects a JSON array of event objects. Each object goes to the processor for its "event"
     * name, and every action in the returned ChatEvent that has a requestID completes the matching
     * active request with that action's params. A JSONException stops the loop, so objects before
     * the bad one stay processed and the rest are skipped.
     */
    @Suppress("unchecked_cast")
    override fun onMessage(message: String?) {
        try {
            val eventsArray = JSONArray(message)
            val length = eventsArray.length()
            if (length > 0) {
                for (i in 0 until length) {
                    val eventJsonObj = eventsArray.getJSONObject(i)
                    val eventName = eventJsonObj.getString("event")
                    val processor = mProcessors[eventName] ?: continue
                    // A null result from the processor skips reply matching for this object only.
                    val event = processor.process(eventJsonObj) ?: continue

                    for (actionData in event.data) {
                        val requestId: String = actionData.requestID
                        val params = actionData.params
                        if (!TextUtils.isEmpty(requestId)) {
                            val mapRequest = mActiveRequests[requestId]

                            if (mapRequest != null) {
                                val callback = mapRequest.mCallback
                                callback?.invoke(params)
                                // Nulling the entry lets the 3-second timeout in sendEvent find
                                // nothing, so the callback is not called a second time with
                                // ErrorParams.
                                mActiveRequests[requestId] = null
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            // Parse errors are only logged; any request whose reply was in the unparsed part will
            // get ErrorParams from its timeout.
            Logger.d(javaClass.simpleName, Log.getStackTraceString(e))
        }
    }

    // region Connection events processor callbacks

    override fun onConnectionLogin(params: LoginResponseParams) {
        // Cancels transfers, stores the user's id, avatar URL and token, and builds resource URLs.
        // It collects the distinct positive user ids from invites and message authors, then
        // persists invites, the user and the sources. The remaining sync runs in the updateSources
        // completion, and the queued request is flushed at the end.
        Logger.d(TAG, "onConnectionLogin")
        // Authorized before the requests below go out; until then sendEvent would only queue them.
        connectionState = State.AUTHORIZED
        val downloadManager = DownloadManager.instance
        UploadManager.instance.cancelAllUploads()
        downloadManager.cancelAllDownloads()
        val user = params.user
        val userIdsList = mutableListOf<Long>()
        val sourceIdsList = mutableListOf<Long>()
        val sources = mutableListOf<Source>()
        val userStore = UserStore.instance

        if (user != null) {
            userStore.chatUserId = user.id
            // A missing avatar or token is stored as an empty string rather than null.
            userStore.avatarUrl = user.avatar?.publicUrl ?: ""
            userStore.resourceToken = user.token ?: ""
            // Invites
            val invites = user.invites
            for (invite in invites) {
                // Keeps ids unique and positive; for example invites from users 5, 5 and 0 add
                // only 5.
                if (!userIdsList.contains(invite.fromUser) && invite.fromUser > 0) {
                    userIdsList.add(invite.fromUser)
                }
            }
            InvitesRealm.getInstance().updateInvites(invites.toTypedArray())
        }

        val resRoutes = params.resourceRoutes
        if (resRoutes != null) {
            val domain = resRoutes.domain
            val avatars = resRoutes.avatars
            if (avatars != null) {
                // Each URL is the domain followed by the route's set path, for example domain "d"
                // with set "/a" gives "d/a"; a route that is null leaves its stored URL unchanged.
                userStore.avatarSetUrl = String.format("%s%s", domain, avatars.set)
            }
            val messages = resRoutes.messages
            if (messages != null) {
                val attachments = messages.attachments
                if (attachments != null) {
                    userStore.attachmentsSetUrl = String.format("%s%s", domain, attachments.set)
                }
                val audio = messages.audio
                if (audio != null) {
                    userStore.audioSetUrl = String.format("%s%s", domain, audio.set)
                }
                val video = messages.video
                if (video != null) {
                    userStore.videoSetUrl = String.format("%s%s", domain, video.set)
                }
            }

            // Called only when resourceRoutes is present, after every URL above has been written.
            UploadManager.instance.updateUrls()
        }

        // Sources arrive grouped by key; the groups are flattened into one list and their ids, and
        // the message authors are added to userIdsList.
        val sourcesEntries = params.sources.entries;
        for (entry in sourcesEntries) {
            val typeSources = entry.value
            for (source in typeSources) {
                val messages = source.messages
                for (message in messages) {
                    if (!userIdsList.contains(message.userID) && message.userID > 0) {
                        userIdsList.add(message.userID)
                    }
                }
                sources.add(source)
                sourceIdsList.add(source.id)
            }
        }

        if (user != null) {
            UsersRealm.instance.updateUsers(arrayOf<User>(user)) {}
        }

        if (userIdsList.size > 0) {
            val userIdsArray = userIdsList.toTypedArray()
            // Asks for profiles of invite senders and message authors, sent only when at least one
            // such id was found.
            UserInfoRequest(userIdsArray).send()
        }

        SourcesRealm.instance.updateSources(sources
        ) {
            // Sources First user
            if (sourceIdsList.size > 0) {
                val sourcesIdsArray = sourceIdsList.toTypedArray()
                SourceFirstUserRequest(sourcesIdsArray).send()
            }

            // Pending messages sending
            val pendingMessages = MessagesRealm.instance.pendingMessages
            val toSend = ArrayList<Message>()
            for (pendingMessage in pendingMessages) {
                // Pending messages with attachments are deleted, not resent.
                if (pendingMessage.hasAttachments()) {
                    MessagesRealm.instance.deleteMessageWithId(pendingMessage.id)
                    continue
                }
                val requestID = pendingMessage.requestID
                // A pending message is resent only when getSentMessagesWithRequestId returns
                // exactly one match; for any other count every message with that requestID is
                // deleted. A pending message with an empty requestID is left alone.
                if (requestID.isNotEmpty()) {
                    val sentMessages = MessagesRealm.instance.getSentMessagesWithRequestId(requestID)
                    if (sentMessages.size == 1) {
                        toSend.add(pendingMessage)
                        continue
                    }
                    MessagesRealm.instance.deleteMessageWithRequestId(requestID)
                }
            }
            if (toSend.size > 0) {
                val toSendArray = toSend.toTypedArray()
                // Sent in one batch request rather than one request per message.
                SendMultipleMessagesRequest(toSendArray).send()
            }
            // Check the messages for updates
            val sourcesArray = sources.toTypedArray()
            MessagesSyncManager.updateForSources(sourcesArray)

            onConnectionSourcesSyncronizedListener?.invoke()
        }

        // A request queued before login goes out now.
        val pending = mPendingRequests.values.filterNotNull()
        mPendingRequests.clear()
        for (request in pending) sendEvent(request.mChatEvent, false, request.mCallback)
    }

    // endregion

    // region Message events processor callbacks

    override fun onMessageDelete(params: BasicMessageParams) {
        // Download ids are message ids in string form; a running download is cancelled before its
        // message row is deleted.
        if (DownloadManager.instance.isDownloadingForId(params.messageID.toString())) {
            DownloadManager.instance.cancelDownloadWithId(params.messageID.toString())
        }
        MessagesRealm.instance.deleteMessageWithId(params.messageID)
        SourcesRealm.instance.updateSourceAfterMessagesDeletion(params.sourceID)
    }

    override fun onMessageMultipleDelete(params: MultipleMessagesDeleteParams) {
        val messageIDs = params.messageIDs

        for (messageID in messageIDs) {
            if (DownloadManager.instance.isDownloadingForId(messageID.toString())) {
                DownloadManager.instance.cancelDownloadWithId(messageID.toString())
            }
            MessagesRealm.instance.deleteMessagesWithIds(params.messageIDs)
            SourcesRealm.instance.updateSourceAfterMessagesDeletion(params.sourceID)
        }
    }

    /**
     * Deletes the source's messages and then recomputes the source's derived state in the same way
     * a single deletion does.
     */
    override fun onMessageCleanAll(params: SourceIdParams) {
        MessagesRealm.instance.deleteMessagesForSourceIdAfterCleanAll(params.sourceID)
        SourcesRealm.instance.updateSourceAfterMessagesDeletion(params.sourceID)
    }

    /**
     * Stores the message. For notifications about membership, accepted invites or task state, the
     * source info is requested again. For a "source.settings.change" notification whose JSON
     * content has the key AUTO_DELETE_MESSAGES, the source's auto-delete setting is updated.
     * Content that is not valid JSON leaves json null, so actionKey is empty and nothing changes.
     */
    override fun onMessageSend(message: Message) {
        MessagesRealm.instance.updateMessage(message)
        if (message.messageType == MessageType.notification) {
            val notificationTypeEnum = message.notificationTypeEnum
            if (setOf(NotificationType.MEMBER_LEAVE, NotificationType.MEMBER_EXCLUDE,
                    NotificationType.INVITE_ACCEPT, NotificationType.TASK_EXPIRED, NotificationType.TASK_COMPLETED,
                    NotificationType.TASK_CLOSED, NotificationType.TASK_OPEN, NotificationType.TASK_REJECTED).contains(notificationTypeEnum)) {
                SourceInfoRequest(message.sourceID).send {
                    // nothing
                }
            } else {
                val notificationType = message.notificationType
                if (notificationType.contains("source.settings.change")) {
                    var json: JSONObject? = null
                    try {
                        json = JSONObject(message.content)
                    } catch (e: Exception) {}
                    val actionKey = json?.optString("key") ?: ""
                    if (actionKey == "AUTO_DELETE_MESSAGES") {
                        // A JSON object without changerID yields 0 from optLong; the -1 only
                        // applies when json is null.
                        val changerId = json?.optLong("changerID") ?: -1
                        val action = json?.optString("action") ?: ""
                        // Any action other than exactly "enable" turns auto-delete off; for
                        // example "disable" gives false.
                        val enableAutoRemove = action == "enable"
                        SourcesRealm.instance.updateSourceSettingsWith(enableAutoRemove, changerId, message.sourceID)
                    }
                }
            }
        }
    }

    /**
     * Ignored unless the source and its member record exist locally. Otherwise the member's
     * last-read id is moved to this message before the unread count is recomputed, so the count
     * uses the new position.
     */
    override fun onMessageRead(params: BasicMessageParams) {
        val sourcesRealm = SourcesRealm.instance
        val source = sourcesRealm.getSourceById(params.sourceID)
        val sourceMember = source?.member
        if (source != null && sourceMember != null) {
            SourceMembersRealm.getInstance().updateLastReadMessageId(sourceMember.id, params.messageID)
            SourcesRealm.instance.updateSourceUnreadCount(source)
        }
    }

    override fun onMessageReadersAmount(params: ReadersAmountParams) {
        // Runs later on the app handler and needs C.appHandler to be set, otherwise the !! throws.
        C.appHandler!!.post {
            MessagesRealm.instance.changeReadersAmount(params.messageID, params.readersAmount)
        }
    }

    // endregion

    // region Source events processor callbacks

    override fun onSourceCreate(source: Source) {
        // Stores the source and records the current user as its first user locally until the
        // server's answer to SourceFirstUserRequest arrives. It then gets the MessagesSyncManager
        // entry for the new id and notifies mSourceCreationListener.
        SourcesRealm.instance.updateSource(source)
        val myUser = UsersRealm.instance.myUser
        if (myUser != null) {
            val sparseArray = LongSparseArray<Long>()
            sparseArray.put(source.id, myUser.id)
            SourcesRealm.instance.updateSourcesFirstUsers(sparseArray)
        }

        // SEND REQUEST FOR FIRST USER
        val sourceIds = arrayOf(source.id)
        SourceFirstUserRequest(sourceIds).send()

        MessagesSyncManager.getInstanceForSourceId(source.id)

        mSourceCreationListener?.onSourceCreated(source.id)
    }

    override fun onSourceDelete(params: SourceIdParams) {
        // Besides the source row, the source's MessagesSyncManager instance is removed and its
        // draft is blanked.
        SourcesRealm.instance.deleteSourceWithId(params.sourceID)
        MessagesSyncManager.deleteInstance(params.sourceID)
        SourcesDraftsManager.setDraftForSource(params.sourceID, "")
    }

    override fun onSourceUpdateName(params: UpdateNameParams) {
        SourcesRealm.instance.updateSourceName(params.sourceID, params.name)
    }

    override fun onSourceNewMember(params: SourceIdUserIdParams) {
        // The stored member count is incremented locally, and the first user is requested again
        // for this one source.
        SourcesRealm.instance.increamentMembersAmount(params.sourceID)
        val sourceIds = arrayOf(params.sourceID)
        SourceFirstUserRequest(sourceIds).send()
    }

    override fun onSourceUpdateDescription(params: UpdateSourceDescriptionParams) {
        SourcesRealm.instance.updateDescription(params.sourceID, params.description)
    }

    override fun onSourceUpdateDeadlineTime(params: UpdateDeadlineParams) {
        // The pattern expects milliseconds and a numeric zone offset.
        val parsedDate = DateTimeUtils.parseDateWithNoLocale(params.deadlineTime, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        SourcesRealm.instance.updateDeadlineTime(params.sourceID, parsedDate)
    }

    // endregion

    // region Users events processor callbacks

    override fun onUserUpdateAvatar(params: UpdateAvatarParams) {
        // An event without an avatar resource is ignored entirely. The own avatar URL changes only
        // when the id matches chatUserId, and listeners are told only after both Realm stores are
        // updated.
        val resource = params.avatar
        if (resource != null) {
            val userStore = UserStore.instance
            if (params.userID == userStore.chatUserId) {
                userStore.avatarUrl = resource.publicUrl
            }
            ResourcesRealm.getInstance().updateResource(resource)
            UsersRealm.instance.updateUserAvatar(params.userID, resource)
            for (listener in mAvatarChangeListeners) {
                listener.onAvatarChanged(params.userID)
            }
        }
    }

    override fun onUserOnline(params: OnlineStatusParams) {
        // The store is updated before listeners run, so a listener that reads UsersRealm sees the
        // new status.
        UsersRealm.instance.updateUserStatus(params.userID, params.online)
        for (listener in mOnlineStatusChangeListeners) {
            listener.onOnlineStatusChanged(params.userID, params.online)
        }
    }

    // endregion

    // region Invites events processor callbacks

    override fun onInviteSet(invite: Invite) {
        // The invite is stored, and its sender's profile is requested with no positive-id check,
        // unlike the login path.
        InvitesRealm.getInstance().updateInvite(invite)
        // SEND REQUEST FOR INVITE INFO
        val userIds = arrayOf(invite.fromUser)
        UserInfoRequest(userIds).send()
    }

    override fun onInviteRemove(inviteId: Long) {
        InvitesRealm.getInstance().deleteInvites(arrayOf(inviteId))
    }

    // endregion

    // region Utility subclasses

    private class Request {
        /**
         * The original event is kept, so a queued request is later resent with the same requestID
         * and callback.
         */
        var mChatEvent: ChatEvent
        var mCallback: ((Any?) -> Unit)?

        constructor(chatEvent: ChatEvent, callback: ((Any?) -> Unit)?) {
            this.mChatEvent = chatEvent
            this.mCallback = callback
        }
    }

    // endregion

    enum class State {
        /**
         * Only NOT_CONNECTED and AUTHORIZED are assigned here; sendEvent compares against
         * AUTHORIZED alone.
         */
        CONNECTED,
        AUTHORIZED,
        NOT_CONNECTED
    }

    /**
     * Wraps a lambda so it can be stored in mSourceCreationListener.
     */
    class SourceCreationListener(private val function: (Long) -> Unit) {
        fun onSourceCreated(sourceId: Long) {
            function(sourceId)
        }
    }

    /**
     * EventBus delivers any posted type here, and other types fall through unhandled.
     */
    @Subscribe
    fun onEvent(event: Any?) {
        // For an upload, id is the local message's requestID. When fileId is non-negative and that
        // message exists, a send request is built that references the uploaded file and keeps the
        // message's type, source and reply target. Otherwise the local message is deleted; for
        // example fileId -1 deletes it.
        if (event is UploadCompleteEvent) {
            val fileId = event.fileId
            val id = event.id
            if (!TextUtils.isEmpty(id)) {
                if (fileId >= 0) {
                    val messageWithRequestId = MessagesRealm.instance.getMessageWithRequestId(id)
                    if (messageWithRequestId != null) {
                        // Content is empty for messages with attachments
                        SendMessageRequest("", arrayOf(fileId), messageWithRequestId.messageType, id,
                                messageWithRequestId.sourceID, messageWithRequestId.replyToId).send()
                        return
                    }
                }
                MessagesRealm.instance.deleteMessageWithRequestId(id)
            }
        } else if (event is DownloadCompleteEvent) {
            val file = event.file
            if (event.currentPercent == 100) {
                // parseLong throws NumberFormatException for a non-numeric id.
                val messageId = java.lang.Long.parseLong(event.id)
                val absolutePath = file.absolutePath
                // When the download reports 100 percent, the file path is stored on the message
                // and recorded as a download entry; any other percentage deletes the partial file.
                MessagesRealm.instance.updateLocalUrlForMessage(messageId, absolutePath)
                DownloadEntryRealm.addEntry(absolutePath)
            } else {
                file.delete()
            }
        }
    }

}
