package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.aditya.filebrowser.FileChooser
import com.esafirm.imagepicker.features.ImagePicker
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.api.tasks.GetPendingSmsTask
import com.jalnovex.commonappcomponents.main_classes.chat.ChatManager
import com.jalnovex.commonappcomponents.main_classes.chat.MessagesSyncManager
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.BasicMessageParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ErrorParams
import com.jalnovex.commonappcomponents.main_classes.chat.requests.invite.InviteUsersRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.BaseMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.CleanAllMessagesRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.DeleteMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.DeleteMultipleMessagesRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.EditMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.ExcludeMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.ExcludeMultipleMessagesRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.FindMessagesRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.ForwardMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.ReadMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.message.SendMessageRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.AutoDeleteRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.ChangeTaskStatusRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.source.EditTaskRequest
import com.jalnovex.commonappcomponents.main_classes.chat.requests.user.UserInfoRequest
import com.jalnovex.commonappcomponents.main_classes.constants.Anims
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.colorFromRes
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.constants.getSelectedItems
import com.jalnovex.commonappcomponents.main_classes.constants.setClickable
import com.jalnovex.commonappcomponents.main_classes.constants.stringFromRes
import com.jalnovex.commonappcomponents.main_classes.events.LoadEvent
import com.jalnovex.commonappcomponents.main_classes.managers.ChatNotificationsManager
import com.jalnovex.commonappcomponents.main_classes.managers.DownloadManager
import com.jalnovex.commonappcomponents.main_classes.managers.ReplyForwardViewManager
import com.jalnovex.commonappcomponents.main_classes.managers.SipImMessagesManager
import com.jalnovex.commonappcomponents.main_classes.managers.SourceTopExtraViewManager
import com.jalnovex.commonappcomponents.main_classes.managers.UploadManager
import com.jalnovex.commonappcomponents.main_classes.managers.VideoMessageRecorder
import com.jalnovex.commonappcomponents.main_classes.managers.VoiceMessageRecorder
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.model.chats.Resource
import com.jalnovex.commonappcomponents.main_classes.model.chats.Source
import com.jalnovex.commonappcomponents.main_classes.model.chats.SourceType
import com.jalnovex.commonappcomponents.main_classes.model.chats.TaskStatus
import com.jalnovex.commonappcomponents.main_classes.model.chats.UserType
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.RecentCallsRealm
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.UsersRealm
import com.jalnovex.commonappcomponents.main_classes.ui.adapters.MessagesListAdapter
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.TextCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.AlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.InputTaskInfoDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.dialogs.PickerAlertDialogController
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.CalleeFragment
import com.jalnovex.commonappcomponents.main_classes.ui.fragments.EditMessageFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.ChatGroupSelectionControlsController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.ChatScrollDownManager
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.OptionsMenuController.OptionsItem
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchController
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchMatchSetter
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchingFragment
import com.jalnovex.commonappcomponents.main_classes.ui.tools.VoiceMessageViewsController
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ChatInputField
import com.jalnovex.commonappcomponents.main_classes.ui.views.common_views.ReplyForwardView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.common.placeInActivity
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.one_chat.OneChatView
import com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.one_chat.VoiceRecordingControlsHolder
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.DeleteSmsUtil
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.jalnovex.commonappcomponents.main_classes.utils.FragmentsOpenHelper
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.ShareItems
import com.jalnovex.commonappcomponents.main_classes.utils.SourcesDraftsManager
import com.jalnovex.commonappcomponents.main_classes.utils.Utils
import com.jalnovex.commonappcomponents.main_classes.utils.ViewUtils
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import org.greenrobot.eventbus.Subscribe
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CallRecordingsFragment
import java.io.File
import java.util.UUID

/**
 * Implements several listener interfaces so the recorders, SipIm status updates, the
 * call-recordings picker, ChatManager and the adapter's text links all call back into this one
 * instance. showProgressDialog, hideProgressDialog, fragmentsOpenHelper, checkVideoPermission and
 * openSelectChats are used without being declared here, so they are inherited.
 */
class OneChatActivity : BaseCountingActivity(), AbsListView.OnScrollListener, ChatManager.AvatarChangeListener,
    ChatManager.OnlineStatusChangeListener, VoiceMessageViewsController.VoiceRecordingControlsListener,
    CallRecordingsFragment.OnRecordingSendTapListener, SipImMessagesManager.SipImMessageStatusChangedListener,
    VideoMessageRecorder.VideoMessageRecorderListener, MessagesListAdapter.TextClickListener {
    lateinit var mainView: OneChatView
    /**
     * Null until onCreate loads it. The Realm listener stores each changed instance back here, and
     * most handlers read its sourceType to choose between the sipIm path and the chat path.
     */
    private var source: Source? = null
    /**
     * Holds -1 until onCreate copies the intent's id. It is passed to every request, to the drafts
     * store and to the sync manager, and is published as currentlyShownSource while the screen is
     * resumed.
     */
    var sourceId: Long = -1
    /**
     * Live Realm query for this source's messages. The adapter renders it, onAvatarChanged scans
     * it, and the sipIm delete paths hand it to DeleteSmsUtil.
     */
    private var messages: RealmResults<Message>? = null

    var messagesAdapter: MessagesListAdapter? = null
    private val fileFormatsResolver = FileFormatsResolver()
    private val filesUtility = FilesUtility()
    /**
     * Keys are user ids with a UserInfoRequest in flight. A non-null value marks a pending
     * request, and putting null after the reply releases the id, so one user is not requested
     * again while a request for it is pending.
     */
    private val requestingUsers = LongSparseArray<Boolean>()
    /**
     * Same in-flight bookkeeping as requestingUsers, keyed by message id for FindMessagesRequest.
     */
    internal val requestingMessages = LongSparseArray<Boolean>()
    /**
     * Lets onLastMessageScrolled keep only one ReadMessageRequest outstanding; it is cleared in
     * that request's callback.
     */
    private var isSendingReadRequest = false
    private val voiceMessageRecorder = VoiceMessageRecorder()
    /**
     * Id picked through the long-press Edit option. onUserEditMessageEnvoked later sends the edit
     * for this id, so it must be set before EditMessageFragment reports back.
     */
    private var editMessageId:Long = 0

    /**
     * Created in onCreate around captureViewHolder; onResume and onPause forward the lifecycle to
     * it.
     */
    private lateinit var videoMessageRecorder:VideoMessageRecorder

    /**
     * Remembers which banner mode, REPLY or FORWARD, it drew last; the banner's close button reads
     * lastManagedMode to decide what to clear.
     */
    private val replyForwardViewManager = ReplyForwardViewManager()
    /**
     * Forwarding state. isForwardingIntended needs this, forwardFromSourceId, forwardFromUserId
     * and forwardToSourceId all non-null. They are filled from the long-press Forward option, from
     * intent extras or from onUserOpenSourceEnvoked, and cleared after sending or on close.
     */
    private var forwardMessageId:Long? = null
    private var forwardFromSourceId:Long? = null
    private var forwardFromUserId:Long? = null
    private var forwardToSourceId:Long? = null
    /**
     * Reply target attached to the next text message or upload. It is changed through setReplyToId
     * so the banner follows, and each send clears it.
     */
    private var replyToId:Long? = null

    private val topExtraViewManager = SourceTopExtraViewManager()

    /**
     * Deletes sipIm messages locally, given selected ids (or null from delete-all), the messages
     * list and the source id.
     */
    private var deleteSmsUtil = DeleteSmsUtil()

    /**
     * Sample texts that send() picks from at random.
     */
    private val testMessages = arrayOf("Test message", "Test message Test message Test message Test message Test message",
        "Test message Test message Test message Test message Test message Test message Test message Test message Test message Test message",
        "Test message Test message Test message Test message Test messageTest message Test message Test message Test message Test message Test message Test message Test message Test message Test messageTest message Test message Test message Test message Test message Test message Test message Test message Test message Test messageTest message Test message Test message Test message Test messageTest message Test message Test message Test message Test message")

    /**
     * Assigned in onCreate for every source type; onScroll and the posted scroll after each send
     * use it.
     */
    private lateinit var scrollDownManager: ChatScrollDownManager
    /**
     * Created once the adapter exists, because the adapter is its only SearchMatchSetter.
     */
    private var searchController: SearchController? = null

    /**
     * Built in SIP_IM or CHAT mode depending on the source type. onCreate wires deleteButton only
     * in SIP_IM mode and the two delete-for buttons only in CHAT mode; all the buttons are
     * nullable.
     */
    private lateinit var groupSelectionControlsController: ChatGroupSelectionControlsController

    /**
     * Assigned only in onCreate's non-sipIm branch.
     */
    private lateinit var voiceMessageViewsController: VoiceMessageViewsController

    /**
     * Set when Take picture finds no camera permission, so onVideoPermissionGranted knows whether
     * to open the camera or to switch the record button to video.
     */
    private var requestingCameraPermissionForTakePicture = false

    /**
     * Paths of photos taken while not authorized. They are all uploaded together when ChatManager
     * reports that sources have synchronized.
     */
    private val pendingPicturePaths = ArrayList<String>()

    /**
     * Runs on each change of the observed Source, and the element is stored back into source
     * before the check. An element that is no longer valid (for example, a deleted source) closes
     * the screen instead of being drawn.
     */
    private val mConversationChangeListener = RealmObjectChangeListener<Source> { element, changeSet ->
        source = element
        if (element!!.isValid) {
            showTitle()
            manageTopExtraViewAndControls()
        } else {
            finish()
        }
    }

    /**
     * These getters read mainView on every access, so none of them may be used before onCreate
     * assigns mainView.
     */
    val listView: ListView
        get() = mainView.innerHolder.listView

    val etMessage: ChatInputField
        get() = mainView.innerHolder.chatInputControlsHolder.messageEditText

    /**
     * The title is looked up by key in the toolbar's viewsMap and cast; btnAddMembers below uses
     * !! on its key, so a missing entry throws.
     */
    val tvTitle: TextView
        get() = mainView.innerHolder.toolbarView.viewsMap["title"] as TextView

    val btnSendMessage: View
        get() = mainView.innerHolder.chatInputControlsHolder.sendMessageHolder

    val ivMicrophone: View
        get() = mainView.innerHolder.chatInputControlsHolder.voiceRecordButtonHolder

    val btnShareFile: View
        get() = mainView.innerHolder.chatInputControlsHolder.shareButtonHolder

    val btnAddMembers: View
        get() = mainView.innerHolder.toolbarView.viewsMap["add_members"]!!

    val recordingViewsHolder: VoiceRecordingControlsHolder
        get() = mainView.recordingControlsHolder

    val replyForwardView: ReplyForwardView
        get() = mainView.innerHolder.replyForwardView

    val lockRecordingIcon: View
        get() = mainView.lockIcon

    /**
     * Assigning through this setter always redraws the banner, which a direct write to replyToId
     * would skip.
     */
    private fun setReplyToId(value:Long?){
        replyToId = value
        manageReplyView()
    }

    /**
     * Same pattern as setReplyToId: each change of the forward target redraws the forwarding
     * banner and the controls tied to it.
     */
    private fun setForwardToSourceId(value:Long?){
        forwardToSourceId = value
        manageForwardingView()
    }

    /**
     * Forwarding counts as pending only when all four ids are set. Picking Forward sets just the
     * message and sender, and the two source ids arrive later from onUserOpenSourceEnvoked or from
     * the intent.
     */
    private fun isForwardingIntended():Boolean{
        return forwardMessageId != null && forwardFromSourceId != null && forwardToSourceId != null && forwardFromUserId != null
    }

    /**
     * Builds the view, resolves the source from SOURCE_ID_KEY and configures the screen by source
     * type. A missing id or an unknown source finishes the activity straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainView = OneChatView(this)
        mainView.placeInActivity(this)
        // The click lambdas call the public View?-taking methods with null, so those methods never
        // read their view argument.
        mainView.innerHolder.setThreeDotsClickListener { this.onThreeDotsClick(null) }
        mainView.innerHolder.setBackClickListener { this.onBackClick(null) }
        mainView.innerHolder.addMembersClickListener = { inviteMembers() }
        mainView.innerHolder.chatInputControlsHolder.sendMessageHolder.setOnClickListener { this.onSendMessageClick(null) }
        mainView.innerHolder.chatInputControlsHolder.shareButtonHolder.setOnClickListener { this.onFileTransferClick(null) }
        tvTitle.setClickable(borderless = false)
        tvTitle.setOnClickListener { this.onTitleClick(null) }
        setList(mainView.innerHolder.listView)
        // Incremented here and decremented in onDestroy, which keeps isShown true while any
        // instance of this screen exists.
        shownCount++
        val sourceId = intent.getLongExtra(SOURCE_ID_KEY, 0L)
        // 0 is getLongExtra's default, so a launch without SOURCE_ID_KEY reaches the finish in the
        // else branch.
        if (sourceId != 0L){
            this.sourceId = sourceId
            source = SourcesRealm.instance.getSourceById(sourceId)
            if (source == null) {
                finish()
                return
            }
            // Loaded before the adapter is built, because the adapter and the keyboard decision
            // below both read it.
            messages = MessagesRealm.instance.getMessages(sourceId)

            // An empty sipIm conversation opens with the keyboard shown and the input focused,
            // ready for the first text. Every other case keeps the soft keyboard hidden.
            if (source?.sourceType == SourceType.sipIm) {
                val messages = messages
                if (messages != null && messages.size == 0) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                    etMessage.requestFocus()
                } else {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                }
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }

            // Links the scroll-down button to the list; it is needed for every source type because
            // onScroll calls it unconditionally.
            scrollDownManager = ChatScrollDownManager(mainView.scrollDownButton, listView)

            // sipIm conversations are text-only: share, microphone and add-members are hidden, and
            // the input row's margins become 10 dp on the left and 4 dp on the right.
            if (source?.sourceType == SourceType.sipIm) {
                btnShareFile.visibility = View.GONE
                ivMicrophone.visibility = View.GONE
                btnAddMembers.visibility = View.GONE
                val params = mainView.innerHolder.chatInputControlsHolder.layoutParams as ViewGroup.MarginLayoutParams
                params.leftMargin = 10.dpToPx()
                params.rightMargin = 4.dpToPx()
                mainView.innerHolder.chatInputControlsHolder.layoutParams = params
                groupSelectionControlsController = ChatGroupSelectionControlsController(this,
                    ChatGroupSelectionControlsController.Mode.SIP_IM,
                    mainView.innerHolder.bottomControlsHolder, mainView.innerHolder.chatInputControlsHolder)

                // After confirmation, the checked message ids are deleted locally with the live
                // list, and then selection mode ends.
                groupSelectionControlsController.deleteButton?.setOnClickListener {
                    AppUtils.getConfirmationDialog(this, R.string.are_you_sure.stringFromRes()) {
                        val selectedItems = messagesAdapter!!.groupedSelectionManager.checkedItems.getSelectedItems()
                        deleteSmsUtil.doDelete(selectedItems,messages!!,sourceId)
                        setEditing(false)
                    }.show()
                }

                // Starts GetPendingSmsTask with the newest SMS id stored in MessagesRealm.
                val lastSmsId = MessagesRealm.instance.getLastSmsId()
                val getPendingSmsTask = GetPendingSmsTask(null,lastSmsId)
                getPendingSmsTask.execute()
            } else {
                // As in the chat menu, only a task's admin may invite to it.
                if (source?.sourceType == SourceType.task && source?.isMyUserAdmin != true) btnAddMembers.visibility = View.GONE
                // Receives this activity twice; as a VoiceRecordingControlsListener, the activity
                // gets the record, submit, cancel and mode-switch callbacks below that drive the
                // recorders.
                voiceMessageViewsController = VoiceMessageViewsController(this,this,btnSendMessage,ivMicrophone,mainView.innerHolder.chatInputControlsHolder.voiceRecordIcon,lockRecordingIcon,etMessage,mainView,recordingViewsHolder)

                groupSelectionControlsController = ChatGroupSelectionControlsController(
                    this,
                    ChatGroupSelectionControlsController.Mode.CHAT,
                    mainView.innerHolder.bottomControlsHolder,
                    mainView.innerHolder.chatInputControlsHolder
                )

                // Delete for me sends ExcludeMultipleMessagesRequest and Delete for all sends
                // DeleteMultipleMessagesRequest, both through sendDeleteMessagesRequest, and then
                // selection mode ends.
                groupSelectionControlsController.deleteForMeButton?.setOnClickListener {
                    AppUtils.getConfirmationDialog(this, R.string.are_you_sure.stringFromRes()) {
                        sendDeleteMessagesRequest(true)
                        setEditing(false)
                    }.show()
                }

                groupSelectionControlsController.deleteForAllButton?.setOnClickListener {
                    AppUtils.getConfirmationDialog(this, R.string.are_you_sure.stringFromRes()) {
                        sendDeleteMessagesRequest(false)
                        setEditing(false)
                    }.show()
                }

                // Closing the banner clears only the mode drawn last, then redraws the other mode
                // from its own state. Before anything has been drawn, lastManagedMode is null and
                // the tap does nothing.
                replyForwardView.closeButton.setOnClickListener {
                    val replyForwardViewMode = replyForwardViewManager.lastManagedMode
                    if (replyForwardViewMode != null){
                        if (replyForwardViewMode == ReplyForwardViewManager.ReplyForwardViewMode.REPLY){
                            setReplyToId(null)
                            manageForwardingView()
                        } else {
                            // setForwardToSourceId comes last so that manageForwardingView runs
                            // once with every forward id already null.
                            forwardFromSourceId = null
                            forwardMessageId = null
                            forwardFromUserId = null
                            setForwardToSourceId(null)
                            manageReplyView()
                        }
                    }
                }

                // A forward started in another chat arrives as intent extras. Only a positive
                // message id starts forwarding; the other extras fall back to -1 when absent.
                val forwardMessageId = intent?.getLongExtra(FORWARD_MESSAGE_KEY,-1) ?: -1
                if (forwardMessageId > 0){
                    this.forwardMessageId = forwardMessageId
                    this.forwardFromSourceId = intent?.getLongExtra(FORWARD_FROM_SOURCE_KEY,-1)
                    this.forwardFromUserId = intent?.getLongExtra(FORWARD_USER_ID_KEY,-1)
                    setForwardToSourceId(intent?.getLongExtra(FORWARD_TO_SOURCE_KEY,-1))
                    manageForwardingView()
                }

                // Applies the task banner and the closed-task rule once at start; later source
                // changes reach it through mConversationChangeListener.
                manageTopExtraViewAndControls()

                // Tapping the banner of a task shows the task's name and description in an
                // AlertDialogController built with an empty array.
                mainView.innerHolder.topExtraView.setOnClickListener {
                    if (source?.sourceType == SourceType.task){
                        val alertController = AlertDialogController(this,source!!.name,source!!.description,arrayOf())
                        alertController.show()
                    }
                }
            }

            // Delete-all is wired in both modes. sipIm deletes locally and passes null instead of
            // selected ids; chats send CleanAllMessagesRequest behind a progress dialog that the
            // callback hides.
            groupSelectionControlsController.deleteAllButton?.setOnClickListener {
                AppUtils.getConfirmationDialog(this, R.string.are_you_sure.stringFromRes()) {
                    if (source!!.sourceType == SourceType.sipIm){
                        deleteSmsUtil.doDelete(null,messages!!,sourceId)
                    } else {
                        showProgressDialog()
                        CleanAllMessagesRequest(sourceId).send {
                            hideProgressDialog()
                        }
                    }
                    setEditing(false)
                }.show()
            }
            groupSelectionControlsController.cancelButton?.setOnClickListener {
                setEditing(false)
            }

            // Content committed by the keyboard is ignored for sipIm. Otherwise its URI is copied
            // into downloads, and only the first copied file is uploaded as a simple message.
            etMessage.setKeyBoardInputCallbackListener(object : ChatInputField.KeyBoardInputCallbackListener {
                override fun onCommitContent(inputContentInfo: InputContentInfoCompat?, flags: Int, opts: Bundle?) {
                    Logger.d(TAG,"chatinputfield commits " + (inputContentInfo?.contentUri ?: ""))
                    if (source?.sourceType == SourceType.sipIm){
                        return
                    }
                    val contentUri = inputContentInfo?.contentUri
                    if (contentUri != null){
                        val copiedUrls = filesUtility.copyUrlsToDownloads(listOf(contentUri),this@OneChatActivity)
                        if (copiedUrls.isNotEmpty()){
                            startUpload(copiedUrls[0].absolutePath,MessageType.simple)
                        }
                    }
                }
            })
            // Needs captureViewHolder and this activity as its VideoMessageRecorderListener, so
            // onVideoMessageRecorderFinished is called back here.
            videoMessageRecorder = VideoMessageRecorder(mainView.captureViewHolder, this)
            // The lambdas route, in order: a file icon tap, reaching the last message, an avatar
            // tap, a long press and a user-info need, then this activity as TextClickListener, the
            // reply/forward listener, a search-result tap, selection changes, the visible-id
            // provider, the source id, and the chat user id (0L for sipIm).
            messagesAdapter = MessagesListAdapter(this,messages,{id->onFileMessageLeftViewClick(id)},{onLastMessageScrolled()},
                { userId -> onAvatarClicked(userId) }, { messageId ->
                    onMessageLongClick(messageId)
                }, { userId -> onUserInfoRequired(userId) },this, object :MessagesListAdapter.OnForwardReplyMessageEventsListener{
                    override fun onForwardReplyViewClick(messageId: Long) {
                        // Tapping a quoted or forwarded preview jumps to its original in this list
                        // and flashes that row.
                        val position = messagesAdapter!!.getMessagePosition(messageId)
                        highLightOnPosition(position)
                    }

                    override fun onReplyOrForwardMessageRequired(
                        messageId: Long,
                        messageSourceId: Long,
                        reply: Boolean
                    ) {
                        // The quoted message is fetched from its own source once at a time. The
                        // list is redrawn only when the reply is a non-empty array, and the id is
                        // released whatever the reply.
                        if (requestingMessages.get(messageId) == null){
                            requestingMessages.put(messageId,true)
                            FindMessagesRequest(messageSourceId,listOf(messageId)).send { response ->
                                requestingMessages.put(messageId, null)
                                if (response is Array<*> && response.isNotEmpty()) {
                                    messagesAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }

                    override fun onForwardReplyViewLongTap(messageId: Long,replyMessageId: Long) {
                        onMessageLongClick(messageId)
                    }
                }, { messageId ->
                    messagesAdapter!!.searchMatch = ""
                    // Clears the search highlight, then looks up the message's position in a
                    // posted block and jumps there with a flash.
                    C.appHandler!!.post {
                        val position = messagesAdapter!!.getMessagePosition(messageId)
                        highLightOnPosition(position)
                    }
                }, {selectionType->
                    if (source == null || source?.isValid != true) {
                        return@MessagesListAdapter
                    }
                    if (messagesAdapter!!.groupedSelectionManager.isEditing) {
                        if (source!!.sourceType == SourceType.sipIm){
                            groupSelectionControlsController.setButtonEnabled(groupSelectionControlsController.deleteButton!!,selectionType != MessagesListAdapter.SelectionType.NONE)
                        } else {
                            if (selectionType == MessagesListAdapter.SelectionType.NONE){
                                groupSelectionControlsController.setButtonEnabled(groupSelectionControlsController.deleteForAllButton!!,false)
                                groupSelectionControlsController.setButtonEnabled(groupSelectionControlsController.deleteForMeButton!!,false)
                            } else if (selectionType == MessagesListAdapter.SelectionType.ONLY_FOREIGN || selectionType == MessagesListAdapter.SelectionType.MIXED){
                                groupSelectionControlsController.setButtonEnabled(groupSelectionControlsController.deleteForAllButton!!,false)
                                groupSelectionControlsController.setButtonEnabled(groupSelectionControlsController.deleteForMeButton!!,true)
                            } else {
                                groupSelectionControlsController.setButtonEnabled(groupSelectionControlsController.deleteForAllButton!!,true)
                                groupSelectionControlsController.setButtonEnabled(groupSelectionControlsController.deleteForMeButton!!,true)
                            }
                        }
                    }
                },MessagesListAdapter.VisibleIdItemsProvider {
                    // Collects the id and position of each message row on screen and skips
                    // positions outside 0 until count. For example, first 3, last 7 and count 6
                    // yield positions 3, 4 and 5; an empty list makes the range empty.
                    val items = ArrayList<MessagesSyncManager.VisibleIdItem>()
                    val lastVisiblePosition = listView.lastVisiblePosition
                    val firstVisiblePosition = listView.firstVisiblePosition
                    val count = messagesAdapter!!.count
                    for (i in firstVisiblePosition..lastVisiblePosition){
                        val message = if (i >= 0 && i < count) messagesAdapter!!.getItem(i) else null
                        if (message != null){
                            items.add(MessagesSyncManager.VisibleIdItem(message.id,i))
                        }
                    }
                    return@VisibleIdItemsProvider items
                },this.sourceId,if (source!!.sourceType != SourceType.sipIm) UserStore.instance.chatUserId else 0L)
            listView.adapter = messagesAdapter
            // The toolbar hosts the search field, no extra views are passed, and the adapter
            // receives the matches.
            searchController = SearchController(mainView.innerHolder.toolbarView, arrayOf<View?>(), arrayOf<SearchMatchSetter>(messagesAdapter!!))

            // Registered only after the views and adapter exist, because the listener redraws
            // them; onDestroy removes it with removeAllChangeListeners.
            source!!.addChangeListener(mConversationChangeListener)
            // Long pressing a row opens the same menu as the adapter's callback. Returning true
            // consumes the press so no click follows.
            listView.setOnItemLongClickListener { parent, view, position, id ->
                val message = messagesAdapter!!.getItem(position)
                if (message != null){
                    onMessageLongClick(message.id)
                }
                true
            }
            listView.setOnScrollListener(this)
            showTitle()

            // Restores the unsent text saved for this source in onDestroy.
            etMessage.setText(SourcesDraftsManager.getDraftForSource(sourceId))

            // Fragments opened from this screen replace the content of mainView's own container
            // id.
            fragmentsOpenHelper = FragmentsOpenHelper(supportFragmentManager, mainView.id)

            // Both subscriptions are undone in onDestroy.
            ChatManager.subscribeForAvatarChanges(this)
            ChatManager.subscribeForOnlineChanges(this)

            // Posted so it runs after onCreate has finished. When opened for sharing, each shared
            // String is sent as text and each File is uploaded; any other type is skipped.
            C.appHandler!!.post {
                if (intent != null && intent.getBooleanExtra(OPEN_TO_SHARE,false)){
                    ShareItems.getAll().forEach {
                        if (it is String){
                            sendTextMessage(it)
                        } else if (it is File){
                            startUpload(it.absolutePath,MessageType.simple)
                        }
                    }
                }
            }
        } else {
            finish()
        }
    }

    /**
     * Sends a random sample text and, while Constants.isDebug is true, calls itself again after
     * 500 ms.
     */
    private fun send(){
        SendMessageRequest(testMessages.random(), arrayOf<Long>(), MessageType.simple, UUID.randomUUID().toString(),1105).send()
        if (Constants.isDebug){
            C.appHandler!!.postDelayed({
                send()
            },500)
        }
    }

    /**
     * Marks this source as on screen and dismisses its notification whenever the screen comes
     * back.
     */
    override fun onResume() {
        super.onResume()
        currentlyShownSource = sourceId
        videoMessageRecorder.onResume()
        ChatNotificationsManager.instance!!.cancelNotification(sourceId)
    }

    override fun onPause() {
        super.onPause()
        // onCreate rejects the id 0, so resetting to 0 marks that no source is shown.
        currentlyShownSource = 0
        videoMessageRecorder.onPause()
    }

    /**
     * Undoes onCreate's registrations: the Realm listener, the adapter's listener and players, the
     * sync manager's visible ids (given an empty list) and its last-page listener, and both
     * ChatManager subscriptions. The current input is then saved as this source's draft.
     */
    override fun onDestroy() {
        super.onDestroy()
        source?.removeAllChangeListeners()
        if (messagesAdapter != null) {
            messagesAdapter!!.removeListener()
            messagesAdapter!!.releaseAllPlayers()
        }
        val messagesSyncManager = MessagesSyncManager.getInstanceForSourceId(sourceId)
        messagesSyncManager.updateVisibleIds(ArrayList(),true)
        messagesSyncManager.mOnLastPageUpdateListener = null
        ChatManager.unsubscribeForAvatarChanges(this)
        ChatManager.unsubscribeForOnlineChanges(this)
        SourcesDraftsManager.setDraftForSource(sourceId,etMessage.text.toString())
        shownCount--
    }

    /**
     * For sipIm, a second title line with the user's extraIdentifier is added whenever the contact
     * has more than one phone. For example, a contact with two phones shows the name, then the
     * number on the next line; with one phone the title is just Utils.sourceName.
     */
    private fun showTitle(){
        tvTitle.text = Utils.sourceName(source!!)
        if (source?.sourceType == SourceType.sipIm){
            val user = source?.firstUser
            val contact = user?.associatedContact
            if (user != null && contact != null && ((contact.phones?.size ?: 0) > 1 || (contact.sipNumber != null && (contact.phones?.size ?: 0) > 1))){
                val sipNumber = user.extraIdentifier
                tvTitle.maxLines = 2
                tvTitle.text = String.format("%s\n%s",tvTitle.text.toString(),sipNumber)
            }
        }
    }

    /**
     * Offers photo or video, file, and take picture; the call-recordings option is added only when
     * some recent call has a recording.
     */
    fun onFileTransferClick(v:View?){
        val optionsItems = ArrayList<OptionsItem>()
        optionsItems.add(OptionsItem(R.string.photo_or_video.stringFromRes()){
            ImagePicker.create(this)
                .single()
                .includeVideo(true)
                .showCamera(false)
                .start()
        })
        optionsItems.add(OptionsItem(R.string.file.stringFromRes()){
            val intent = Intent(applicationContext, FileChooser::class.java)
            intent.putExtra("SELECTION_MODE", com.aditya.filebrowser.Constants.SELECTION_MODES.SINGLE_SELECTION.ordinal)
            startActivityForResult(intent, PICK_FILE_REQUEST_CODE)
        })
        optionsItems.add(OptionsItem(R.string.take_picture.stringFromRes()){
            // When checkVideoPermission returns false, the flag tells the later
            // onVideoPermissionGranted to open the camera.
            if (checkVideoPermission()) { startCameraIntent() } else { requestingCameraPermissionForTakePicture = true }
        })
        // Called with an empty string as the filter argument; only the size of the result is
        // checked here.
        val recentCalls = RecentCallsRealm.getInstance().getRecentCallsWithRecordings("")
        if (recentCalls.size > 0){
            optionsItems.add(OptionsItem(getString(R.string.record_calls)) {
                val callRecordingsFragment = CallRecordingsFragment.create(true)
                fragmentsOpenHelper!!.replaceFragment(callRecordingsFragment, true, false, false, Anims.slide_up, Anims.slide_down)
            })
        }
        val alertController = OptionsMenuController(this,optionsItems.toTypedArray())
        alertController.show()
    }

    /**
     * Empty text is accepted only while a forward is pending, which then sends the forwarded
     * message alone. sipIm clears the input only when sendMessage returns true, so text from a
     * failed send stays; chats clear first and then send.
     */
    fun onSendMessageClick(v:View?){
        val messageText = etMessage.text.toString()
        if (TextUtils.isEmpty(messageText) && !isForwardingIntended()){
            return
        }
        if (source?.sourceType == SourceType.sipIm){
            if (SipImMessagesManager.sendMessage(source!!,messageText)){
                etMessage.setText("")
            }
        } else {
            etMessage.setText("")
            sendTextMessage(messageText)
        }
    }

    /**
     * The left icon of a file message cancels a running transfer (a percent of 0 or more).
     * Otherwise it downloads a missing file, previews images, video and audio, or shares any other
     * file.
     */
    private fun onFileMessageLeftViewClick(messageId: Long) {
        Logger.d(TAG,"onFileMessageLeftViewClck")
        val message = MessagesRealm.instance.getMessageById(messageId) ?: return
        val uploadPercent = UploadManager.instance.getCurrentPercentForId(message.requestID)
        val downloadPercent = DownloadManager.instance.getCurrentPercentForId(messageId.toString())
        if (uploadPercent >= 0 || downloadPercent >= 0) {
            Logger.d(TAG,"onFileMessageLeftViewClck cancel download or upload")
            if (uploadPercent >= 0) {
                UploadManager.instance.cancelUploadFor(message.requestID)
                // Cancelling an upload also removes the pending message stored under that
                // requestID, while a cancelled download keeps the message and only redraws the
                // list.
                MessagesRealm.instance.deleteMessageWithRequestId(message.requestID)
            } else {
                DownloadManager.instance.cancelDownloadWithId(messageId.toString())
                messagesAdapter!!.notifyDataSetChanged()
            }
            return
        }

        if (message.hasAttachments()) {
            // Only the first resource of the message is opened or downloaded.
            val resource = message.resources[0]!!
            val fileKey = resource.localUrl
            if (TextUtils.isEmpty(fileKey) || !filesUtility.fileExists(fileKey)) {
                DownloadManager.instance.maybeStartDownloadForMessage(message, messageId.toString())
                messagesAdapter!!.notifyDataSetChanged()
            } else if (fileFormatsResolver.isImage(fileKey ?: "") || fileFormatsResolver.isVideo(fileKey ?: "") || fileFormatsResolver.isAudio(fileKey ?: "")) {
                val intent = Intent(this, PreviewFileActivity::class.java)
                intent.putExtra("file-key", fileKey)
                startActivity(intent)
            } else {
                val file = File(fileKey)
                val mimeType = fileFormatsResolver.getMimeTypeNative(fileKey)
                Utils.shareFile(file,this,mimeType)
            }
        }
    }

    fun onAvatarClicked(userId: Long) {
        // in an anonymous chat only an admin may open a member's card
        if (source?.sourceType == SourceType.anonymous && !(source?.sourceType == SourceType.anonymous && source?.isMyUserAdmin == true)){
            return
        }
        // Unknown users are ignored, and the keyboard is hidden before the card opens.
        val user = UsersRealm.instance.getUserById(userId) ?: return
        ViewUtils.hideSoftKeyboard(this)
        // sipIm users are called by extraIdentifier, other users by externalLogin.
        var sip = if (user.userType == UserType.sipIm) user.extraIdentifier else user.externalLogin
        val name: String
        val addresseeID: Long
        val contact = user.associatedContact
        val isExternal: Boolean
        // A user linked to a contact opens the card by contact id, with empty sip and name.
        // Otherwise the sip value doubles as the name, the id is -1 and the callee is marked
        // external.
        if (contact != null) {
            sip = ""
            name = ""
            addresseeID = contact.contactId
            isExternal = false
        } else {
            name = sip ?: ""
            addresseeID = -1
            isExternal = true
        }
        val calleeFragment = CalleeFragment.newInstance(sip, name, addresseeID, isExternal)
        fragmentsOpenHelper!!.replaceFragment(calleeFragment, true, false, false, Anims.slide_right, Anims.slide_left)
    }

    override fun onClickOnText(text: String, type: TextCellConfigurator.LinkType) {
        if (type == TextCellConfigurator.LinkType.PHONE_NUMBER){
            val optionsItems = arrayOf(
                OptionsItem(R.string.call_with.stringFromRes().format(Constants.appName),false){
                    val calleeFragment = CalleeFragment.newInstance(text, text, -1, true)
                    fragmentsOpenHelper!!.replaceFragment(calleeFragment, true, false, false, Anims.slide_right, Anims.slide_left)
                },
                OptionsItem(R.string.call_with.stringFromRes().format(R.string.phone.stringFromRes()),false){
                    val cellularIntent = Intent(Intent.ACTION_DIAL)
                    cellularIntent.data = Uri.parse("tel:$text")
                    this.startActivity(cellularIntent)
                }
            )
            val alertController = OptionsMenuController(this,optionsItems,title = text)
            alertController.show()
        } else if (type == TextCellConfigurator.LinkType.WEB_URL){
            if (text.contains("@")){
                openEmailIntent(text)
            } else {
                var actualLink = text
                if (!actualLink.startsWith("http")){
                    actualLink = "http://$actualLink"
                }
                // Any exception from parsing or from starting the view intent, such as having no
                // app to open the link, is swallowed.
                try {
                    val uri: Uri = Uri.parse(actualLink)
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e:Exception){
                }
            }
        } else if (type == TextCellConfigurator.LinkType.EMAIL){
            openEmailIntent(text)
        }
    }

    /**
     * resolveActivity is checked before starting, so the tap does nothing when no app handles
     * mailto.
     */
    private fun openEmailIntent(url: String) {
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:") // only email apps should handle this
            putExtra(Intent.EXTRA_EMAIL, arrayOf(url))
        }
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * Builds the long-press menu. Notification messages, and any press while in selection mode,
     * show nothing. Copy is always offered, and the other options depend on the sender, the source
     * type, attachments and the message id.
     */
    private fun onMessageLongClick(messageId: Long) {
        val message = MessagesRealm.instance.getMessageById(messageId) ?: return
        val id = message.id
        val senderId = message.userID
        if (message.messageType == MessageType.notification || messagesAdapter!!.groupedSelectionManager.isEditing){
            return
        }
        val optionsItems = ArrayList<OptionsItem>()
        optionsItems.add(OptionsItem(R.string.copy.stringFromRes()){
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("", message.content))
        })
        // Edit is offered only for the user's own messages in non-sipIm sources that have no
        // attachments and an id of 0 or more.
        if (message.userID == UserStore.instance.chatUserId && source?.sourceType != SourceType.sipIm && !message.hasAttachments() && message.id >= 0){
            optionsItems.add(OptionsItem(R.string.edit.stringFromRes()){
                editMessageId = id
                val editMessageFragment = EditMessageFragment.createInstance(message.content)
                fragmentsOpenHelper!!.replaceFragment(editMessageFragment,true,false,false,Anims.fade_in,Anims.fade_out)
            })
        }
        if (source?.sourceType != SourceType.sipIm){
            optionsItems.add(OptionsItem(R.string.comment.stringFromRes()){
                setReplyToId(id)
                etMessage.requestFocus()
            })
            if (source?.sourceType != SourceType.anonymous) {
                optionsItems.add(OptionsItem(R.string.forward.stringFromRes()) {
                    // Only the message and sender are stored here; the target and origin sources
                    // are set in onUserOpenSourceEnvoked after a chat is picked.
                    forwardMessageId = id
                    forwardFromUserId = senderId
                    openSelectChats()
                })
            }
        }
        // Other people's chat messages can only be excluded for this user. Own messages, and every
        // sipIm message, get the Delete option instead.
        if (message.userID != UserStore.instance.chatUserId && source?.sourceType != SourceType.sipIm){
            optionsItems.add(OptionsItem(R.string.delete_for_me.stringFromRes(),true){
                showProgressDialog()
                ExcludeMessageRequest(sourceId,messageId).send {
                    hideProgressDialog()
                }
            })
        } else {
            optionsItems.add(OptionsItem(R.string.delete.stringFromRes(),true){
                // Chat messages with an id of 0 or more get the for-me or for-everyone choice;
                // every other case deletes locally through DeleteSmsUtil.
                if (source?.sourceType != SourceType.sipIm && message.id >= 0){
                    deleteForMeOrForAllAlert(messageId)
                } else {
                    deleteSmsUtil.doDelete(arrayOf(message.id), messages!!, sourceId)
                }
            })
        }

        // Enters selection mode with this message already checked.
        optionsItems.add(OptionsItem(R.string.select.stringFromRes()){
            groupSelectionControlsController.isActive = true
            messagesAdapter!!.groupedSelectionManager.isEditing = true
            messagesAdapter!!.groupedSelectionManager.setItemChecked(messageId,true)
            ViewUtils.hideSoftKeyboard(this)
        })
        val alertController = OptionsMenuController(this,optionsItems.toTypedArray())
        alertController.show()
    }

    /**
     * Both choices show a progress dialog that the request's callback hides; Exclude removes the
     * message for this user only, and Delete removes it for everyone.
     */
    private fun deleteForMeOrForAllAlert(messageId:Long){
        val optionsItems = ArrayList<OptionsItem>()
        optionsItems.add(OptionsItem(R.string.delete_for_me.stringFromRes(),true){
            showProgressDialog()
            ExcludeMessageRequest(sourceId,messageId).send {
                hideProgressDialog()
            }
        })
        optionsItems.add(OptionsItem(R.string.delete_for_everyone.stringFromRes(),true){
            showProgressDialog()
            DeleteMessageRequest(sourceId,messageId).send {
                hideProgressDialog()
            }
        })
        OptionsMenuController(this,optionsItems.toTypedArray()).show()
    }

    /**
     * Sends the edit for the id saved by the Edit option in onMessageLongClick.
     */
    override fun onUserEditMessageEnvoked(editedText: String) {
        showProgressDialog()
        val editMessageRequest = EditMessageRequest(sourceId,editMessageId,editedText ?: "")
        editMessageRequest.send {
            hideProgressDialog()
        }
    }

    /** The chat menu's "Invite to chat" and the toolbar's add-members button. */
    private fun inviteMembers() {
        // The list stays empty, so the invite screen is given no numbers to exclude.
        val sipNumbers = ArrayList<String>()
        val inviteToChatIntent = Intent(this, InviteMembersToChatActivity::class.java)
        inviteToChatIntent.putExtra("exclude_sip_numbers_key", sipNumbers.toTypedArray())
        inviteToChatIntent.putExtra("invite-mode-key", InviteMembersToChatActivity.InviteMode.TO_EXISTING_CHAT)
        startActivityForResult(inviteToChatIntent, INVITE_MEMBERS_REQUEST_CODE)
    }

    /**
     * Invite is shown unless the source is a task and the user is not its admin. Auto-delete
     * applies only to sources that are neither sipIm nor task, and search is always last.
     */
    fun onThreeDotsClick(view: View?){
        val optionsItems = ArrayList<OptionsItem>()
        if (!(source?.sourceType == SourceType.task && !(source?.sourceType == SourceType.task && source?.isMyUserAdmin == true))) {
            optionsItems.add(OptionsItem(R.string.invite_to_chat.stringFromRes(), false) { inviteMembers() })
        }
        if (source?.sourceType != SourceType.sipIm && source?.sourceType != SourceType.task){
            val autoDelete = source?.settings?.autoDeleteMessages ?: false
            if (!autoDelete){
                optionsItems.add(OptionsItem(R.string.auto_delete.stringFromRes(),false){
                    // The picker shows these minutes as text, and the chosen index maps back to
                    // the same array: index 10 sends 20.
                    val values = arrayOf(1,2,3,4,5,6,7,8,9,10,20,30)
                    val stringValues = values.map { it.toString() }.toTypedArray()
                    val title = getString(R.string.delay_minutes)
                    PickerAlertDialogController(stringValues,title,PickerAlertDialogController.OnPickerAlertSelectedListener { index ->
                        showProgressDialog()
                        AutoDeleteRequest(sourceId,true,values[index]).send {
                            hideProgressDialog()
                        }
                    }).showIn(this)
                })
            } else {
                // Only the user who turned auto-delete on is offered to turn it off; with a
                // missing setting the id is -1.
                val activatorId = source?.settings?.autoDeleteMessagesActivatorID ?: -1
                if (activatorId == UserStore.instance.chatUserId){
                    optionsItems.add(OptionsItem(R.string.auto_delete_off.stringFromRes(),false){
                        showProgressDialog()
                        AutoDeleteRequest(sourceId,false,null).send {
                            hideProgressDialog()
                        }
                    })
                }
            }
        }
        if (source?.sourceType == SourceType.task) {
            val isAdmin = source?.isMyUserAdmin ?: false
            // Admins can always change the status, while members can only while the task is not
            // CLOSED.
            if (isAdmin || (!isAdmin && source?.taskStatusEnum != TaskStatus.CLOSED)){
                // OneChatStatusDialog offers the statuses a member may set (an admin also OPEN and CLOSED) by their labels.
                optionsItems.add(OptionsItem(R.string.change_status.stringFromRes(), action = OneChatStatusDialog(isAdmin, this)))
            }
            if (isAdmin) {
                optionsItems.add(OptionsItem(R.string.edit.stringFromRes()) {
                    val taskName = source?.name ?: ""
                    val taskDesc = source?.description ?: ""
                    val taskDeadline = source?.taskDeadline ?: 0L
                    // Declared lateinit because the confirm lambda reads the controller's fields,
                    // and it is assigned only after the constructor returns.
                    lateinit var inputTaskInfoDialogController: InputTaskInfoDialogController
                    inputTaskInfoDialogController = InputTaskInfoDialogController(this, {
                        val newName = inputTaskInfoDialogController.taskName
                        val newDesc = inputTaskInfoDialogController.taskDescription
                        val newDeadline = inputTaskInfoDialogController.taskDeadline
                        // EditTaskRequest is sent only when the name, description or deadline
                        // differs from the values the dialog opened with.
                        if (newName != taskName || newDesc != taskDesc || newDeadline != taskDeadline) {
                            showProgressDialog()
                            EditTaskRequest(sourceId,newName,newDesc,newDeadline).send {
                                hideProgressDialog()
                            }
                        }
                    },taskName,taskDesc, taskDeadline)
                    inputTaskInfoDialogController.show()
                })
            }
        }
        optionsItems.add(OptionsItem(R.string.search.stringFromRes()){
            mainView.innerHolder.toolbarView.showSearch(true)
        })
        val optionsMenuController = OptionsMenuController(this,optionsItems.toTypedArray())
        optionsMenuController.show()
    }

    /**
     * For sipIm, the title opens the card of the conversation's first user (id 0L when there is
     * none). Chats open ManageConversationActivity, except an anonymous chat for a non-admin.
     */
    fun onTitleClick(v:View?){
        if (source?.sourceType == SourceType.sipIm){
            val user = source?.firstUser
            val userId = user?.id ?: 0L
            onAvatarClicked(userId)
        } else {
            if (source?.sourceType == SourceType.anonymous && !(source?.sourceType == SourceType.anonymous && source?.isMyUserAdmin == true)) {
                return
            }
            val manageConversationIntent = Intent(this, ManageConversationActivity::class.java)
            manageConversationIntent.putExtra(SOURCE_ID_KEY, sourceId)
            startActivityForResult(manageConversationIntent, MAYBE_REMOVE_SELF_FROM_CONVERSATION_CODE)
        }
    }

    fun onBackClick(v: View?) {
        onBackPressed()
    }

    /**
     * Back closes the search field first, then lets a SearchingFragment handle it, then leaves
     * selection mode, and only then leaves the screen.
     */
    override fun onBackPressed() {
        if (mainView.innerHolder.toolbarView.isSearchOpen){
            mainView.innerHolder.toolbarView.showSearch(false)
            return
        }

        val fragment = supportFragmentManager.findFragmentById(mainView.id)
        if (fragment != null && fragment is SearchingFragment) {
            if (fragment.handleBackPress()) {
                return
            }
        }

        if (messagesAdapter!!.groupedSelectionManager.isEditing){
            setEditing(false)
            return
        }

        super.onBackPressed()
    }

    /**
     * sipIm rewrites the source with its current time, name and content and 0 as the last
     * argument. Chats send a read receipt for the last element of getNotMineMessages after
     * lastReadMessageID, but only while authorized, with no receipt in flight, and when a member
     * exists.
     */
    fun onLastMessageScrolled() {
        if (source?.sourceType == SourceType.sipIm){
            SourcesRealm.instance.updateSource(source!!,source!!.lastUpdateTime,source!!.lastDisplayName,source!!.lastMessageContent,0)
        } else {
            if (ChatManager.connectionState != ChatManager.State.AUTHORIZED) {
                return
            }
            if (isSendingReadRequest) {
                return
            }
            val member = source!!.member ?: return
            val lastReadMessageID = member.lastReadMessageID
            val notMineMessages = MessagesRealm.instance.getNotMineMessages(sourceId, lastReadMessageID)
            if (notMineMessages.size <= 0) {
                return
            }
            // An empty result has already returned, so this index is at least 0.
            val message = notMineMessages[notMineMessages.size - 1]

            val maxMessageID = message?.id ?: -1
            if (maxMessageID < 0) {
                return
            }
            isSendingReadRequest = true
            val readMessageRequest = source?.let { ReadMessageRequest(it, member, maxMessageID) }
            readMessageRequest?.send { response ->
                isSendingReadRequest = false
                // An error whose message contains "nothing more" is still recorded locally as read
                // up to maxMessageID through ChatManager.onMessageRead.
                if (response is ErrorParams) {
                    val errorMessage = response.message.lowercase()
                    if (errorMessage.contains("nothing more")) {
                        val messageParams = BasicMessageParams(sourceId, maxMessageID)
                        ChatManager.onMessageRead(messageParams)
                    }
                }
            }
        }
    }

    private fun startCameraIntent(){
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try { startActivityForResult(cameraIntent, TAKE_PICTURE_REQUEST_CODE) } catch (e: ActivityNotFoundException){
            // no camera app is available to handle the capture
        }
    }

    /**
     * ImagePicker is checked first for its own results, then the file chooser, then the camera.
     * Any other request code is acted on only with RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val images = ImagePicker.getImages(data)
            // The picker was opened with single(), so only the first image is used.
            val localUrl = images[0].path
            Logger.d(TAG,"selected image = $localUrl")
            startUpload(localUrl,MessageType.simple)
        } else if (requestCode == PICK_FILE_REQUEST_CODE && data != null){
            if (resultCode == RESULT_OK) {
                val uri = data.data
                if (uri != null) {
                    Logger.d(TAG,"selected file = $uri")
                    // The chooser's URI path is used directly as a filesystem path; startUpload
                    // ignores a null path.
                    startUpload(uri.path,MessageType.simple)
                }
            }
        } else if (requestCode == TAKE_PICTURE_REQUEST_CODE && resultCode == RESULT_OK){
            var imageBitmap:Bitmap? = null
            if (data != null){
                val extras = data.extras
                if (extras != null){
                    // Without EXTRA_OUTPUT the camera app returns its picture as a Bitmap in the
                    // "data" extra, which is saved under a random .jpeg name.
                    val extra = extras.get("data")
                    if (extra is Bitmap){
                        imageBitmap = extra
                    }
                }
            }
            if (imageBitmap != null){
                val fileName = String.format("%s.jpeg", UUID.randomUUID().toString())
                val file = filesUtility.createFileInDownloads(fileName)!!
                filesUtility.saveBitmapToFile(imageBitmap,file.absolutePath)
                // While authorized the upload starts at once; the listener below only fires at the next login.
                if (ChatManager.connectionState == ChatManager.State.AUTHORIZED) return startUpload(file.path,MessageType.simple)
                // The dialog is posted and stays up until the sync listener below hides it.
                C.appHandler!!.post {
                    showProgressDialog()
                }
                // The upload waits until ChatManager reports that sources have synchronized; every
                // picture taken meanwhile is uploaded then. The listener clears itself so it runs
                // only once.
                pendingPicturePaths.add(file.path)
                ChatManager.onConnectionSourcesSyncronizedListener = {
                    hideProgressDialog()
                    ChatManager.onConnectionSourcesSyncronizedListener = null
                    pendingPicturePaths.forEach { path -> startUpload(path,MessageType.simple) }
                    pendingPicturePaths.clear()
                }
            }
        } else {
            if (resultCode == RESULT_OK){
                when (requestCode) {
                    // Only the invite result carries numbers, so for INPUT_SIP_NUMBER_REQUEST_CODE
                    // the list stays empty.
                    INVITE_MEMBERS_REQUEST_CODE, INPUT_SIP_NUMBER_REQUEST_CODE -> {
                        val sipNumbersToInvite = ArrayList<String>()
                        if (requestCode == INVITE_MEMBERS_REQUEST_CODE){
                            val sipNumbers = data!!.getStringArrayExtra("sip-numbers-to-invite-key")
                            if (sipNumbers != null){
                                sipNumbersToInvite.addAll(sipNumbers)
                            }
                        }
                        val sipNumberRepo = UsersRealm.instance
                        // Only users that UsersRealm returns for the numbers are invited, and
                        // nothing is sent when it returns none.
                        val users = sipNumberRepo.getUsers(sipNumbersToInvite.toTypedArray())
                        if (users.size > 0) {
                            val userIds = ArrayList<Long>()
                            for (user in users) {
                                userIds.add(user!!.id)
                            }

                            showProgressDialog()
                            val request = InviteUsersRequest(sourceId, userIds.toTypedArray())
                            request.send {
                                hideProgressDialog()
                            }
                        }
                    }
                    // A RESULT_OK from the manage screen is taken as leaving the conversation. The
                    // local messages and the source are deleted and the screen closes; the Realm
                    // listener is not relied on for this.
                    MAYBE_REMOVE_SELF_FROM_CONVERSATION_CODE -> {
                        MessagesRealm.instance.deleteMessagesForSourceId(sourceId)
                        SourcesRealm.instance.deleteSourceWithId(sourceId)
                        finish()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * A pending forward is sent first, then any typed text. So forwarding with the text "hi"
     * creates two messages: the forwarded copy and then "hi". Each is stored offline under a fresh
     * requestID that is passed to the matching request.
     */
    private fun sendTextMessage(messageText:String){
        if (isForwardingIntended()){
            val forwardingMessage = MessagesRealm.instance.getMessageById(forwardMessageId!!)
            if (forwardingMessage != null){
                val requestID = UUID.randomUUID().toString()
                MessagesRealm.instance.insertNewOfflineMessage(forwardingMessage.content,forwardingMessage.resources.toTypedArray(),forwardingMessage.messageType,requestID,
                    this@OneChatActivity.sourceId,UserStore.instance.chatUserId,
                    forwardMessageId = forwardMessageId!!,forwardFromSourceId = forwardFromSourceId!!,forwardUserId = forwardFromUserId!!)
                // Its requestID ties the server's answer to the offline copy inserted just above;
                // the forward state is then cleared.
                ForwardMessageRequest(requestID,forwardMessageId!!,forwardToSourceId!!,forwardFromSourceId!!).send()
                forwardMessageId = null
                forwardFromSourceId = null
                forwardFromUserId = null
                setForwardToSourceId(null)
            }
        }
        if (messageText.isNotEmpty()) {
            val requestID = UUID.randomUUID().toString()
            // The reply target goes into both the offline row and the request, and is then
            // cleared.
            MessagesRealm.instance.insertNewOfflineMessage(messageText, arrayOf(), MessageType.simple, requestID, sourceId, UserStore.instance.chatUserId,replyToId = replyToId)
            SendMessageRequest(messageText, arrayOf<Long>(), MessageType.simple,requestID,sourceId,replyToId).send()
            setReplyToId(null)
            // Posted so the scroll happens after the new row reaches the list.
            C.appHandler!!.post { scrollDownManager.scrollToBottom() }
        }
    }

    /**
     * Does nothing for a null path or an empty resourceToken. Audio maps to audioMessage, video
     * maps to videoMessage, and every other type maps to attachments. The offline message gets a
     * Resource whose local and public URLs are both the local path.
     */
    private fun startUpload(path:String?,messageType: MessageType){
        if (path == null){
            return
        }
        if (UserStore.instance.resourceToken.isEmpty()){ return }
        val requestID = UUID.randomUUID().toString()
        val sourceFile = File(path)
        val type = mapOf(
            MessageType.audio to UploadManager.UploadType.audioMessage,
            MessageType.video to UploadManager.UploadType.videoMessage
        )[messageType] ?: UploadManager.UploadType.attachments
        UploadManager.instance.makeUpload(sourceFile,requestID,type)
        val res = Resource()
        res.originalName = sourceFile.name
        res.localUrl = sourceFile.absolutePath
        res.publicUrl = sourceFile.absolutePath
        MessagesRealm.instance.insertNewOfflineMessage("",arrayOf(res),messageType,requestID,sourceId,UserStore.instance.chatUserId,replyToId = replyToId)
        setReplyToId(null)
        C.appHandler!!.post { scrollDownManager.scrollToBottom() }
    }

    /**
     * While a forward target is set, the scroll-down button is lifted to 120 dp. The voice
     * controller is told whether forwarding is pending, and the share button is hidden during it.
     */
    private fun manageForwardingView(){
        val forwardToId = forwardToSourceId
        replyForwardViewManager.manage(replyForwardView,forwardMessageId ?: -1L,forwardFromUserId ?: -1L,ReplyForwardViewManager.ReplyForwardViewMode.FORWARD)
        val params = mainView.scrollDownButton.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = if (forwardToId == null) mainView.scrollDownBottom else 120.dpToPx()
        mainView.scrollDownButton.layoutParams = params
        voiceMessageViewsController.isForwardingIntended = isForwardingIntended()
        btnShareFile.visibility = if (isForwardingIntended()) View.GONE else View.VISIBLE
    }

    /**
     * Lifts the scroll-down button to 120 dp while a reply banner is shown, and restores
     * scrollDownBottom otherwise.
     */
    private fun manageReplyView(){
        val replyToId = replyToId
        replyForwardViewManager.manage(replyForwardView,replyToId ?: -1L,-1L,ReplyForwardViewManager.ReplyForwardViewMode.REPLY)
        val params = mainView.scrollDownButton.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = if (replyToId == null) mainView.scrollDownBottom else 120.dpToPx()
        mainView.scrollDownButton.layoutParams = params
    }

    /**
     * A CLOSED task hides the input area by giving its holder a height of 0; other sources wrap
     * their content.
     */
    private fun manageTopExtraViewAndControls(){
        topExtraViewManager.manage(mainView.innerHolder.topExtraView,source)
        val bottomControlsParams = mainView.innerHolder.bottomControlsHolder.layoutParams
        if (source?.sourceType == SourceType.task && source?.taskStatusEnum == TaskStatus.CLOSED){
            bottomControlsParams.height = 0
        } else {
            bottomControlsParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        mainView.innerHolder.bottomControlsHolder.layoutParams = bottomControlsParams
    }

    /**
     * Keeps the controls bar and the adapter's selection mode in step; every exit from selection
     * goes through here.
     */
    private fun setEditing(isEditing:Boolean){
        groupSelectionControlsController.isActive = isEditing
        messagesAdapter!!.groupedSelectionManager.isEditing = isEditing
    }

    /**
     * Removes each checked message from Realm by id, without sending any request.
     */
    private fun deleteSelectedMessagesLocally(){
        val selectedMessages = messagesAdapter!!.groupedSelectionManager.checkedItems.getSelectedItems()
        for (messageId in selectedMessages) {
            MessagesRealm.instance.deleteMessageWithId(messageId)
        }
    }

    private fun sendDeleteMessagesRequest(onlyForMe:Boolean){
        val selectedMessages = messagesAdapter!!.groupedSelectionManager.checkedItems.getSelectedItems()
        showProgressDialog()
        // Both requests take the checked ids, and the callback hides the dialog whatever the
        // reply.
        val request: BaseMessageRequest = if (onlyForMe) ExcludeMultipleMessagesRequest(sourceId, selectedMessages) else DeleteMultipleMessagesRequest(sourceId, selectedMessages)
        request.send {
            hideProgressDialog()
        }
    }

    /**
     * Scrolls to the position, then checks in a posted block whether it is on screen. For example,
     * with first 10 and 6 children the range is 10 to 15, so position 12 flashes child 2 in
     * alphaGray1 for 1500 ms before its background is reset to 0.
     */
    private fun highLightOnPosition(position:Int){
        listView.setSelection(position)
        C.appHandler!!.post {
            val firstVisiblePosition = listView.firstVisiblePosition
            val lastVisiblePosition = listView.childCount + firstVisiblePosition - 1
            if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
                val childViewFromList = listView.getChildAt(position - firstVisiblePosition)
                childViewFromList.setBackgroundColor(Colors.alphaGray1.colorFromRes(this))
                C.appHandler!!.postDelayed({ childViewFromList.setBackgroundColor(0) }, 1500)
            }
        }
    }

    @Subscribe
    fun onLoadEvent(loadEvent: LoadEvent) {
        if (loadEvent.state === LoadEvent.State.IN_PROGRESS) {
        } else {
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    /**
     * Skipped once the source is invalid. The scroll-down button is updated for every source type,
     * but only chats report their visible ids to the sync.
     */
    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (source == null || source?.isValid != true) {
            return
        }

        scrollDownManager.onScroll()
        if (source?.sourceType == SourceType.sipIm){
            return
        }

        messagesAdapter!!.manageVisibleIds(sourceId, true)
    }

    /**
     * Redraws the list once if any message here was sent by that user, and stops at the first
     * match.
     */
    override fun onAvatarChanged(userId: Long) {
        for (message in messages!!) {
            val messageUserId = message.userID
            if (messageUserId == userId) {
                messagesAdapter!!.notifyDataSetChanged()
                break
            }
        }
    }

    /**
     * Requests each unknown user once at a time. The list is redrawn only when the reply is a
     * non-empty array.
     */
    fun onUserInfoRequired(userId: Long) {
        val requestingUserInfo = requestingUsers[userId] != null
        if (requestingUserInfo) {
            return
        }
        requestingUsers.put(userId, true)
        val array = arrayOf(userId)
        val request = UserInfoRequest(array)
        request.send { response ->
            requestingUsers.put(userId, null)
            if (response !is Array<*>) {
                return@send
            }
            if (response.size > 0) {
                messagesAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onOnlineStatusChanged(userId: Long, status: Boolean) {
    }

    /**
     * Files are named from the current time: voice is recorded as m4a, and video as mp4 with the
     * capture view shown.
     */
    override fun onVoiceRecordingControlsStartedRecord() {
        Logger.d(TAG,"onVoiceRecordingControlsStartedRecord")
        if (voiceMessageViewsController.buttonMode == VoiceMessageViewsController.ButtonMode.VOICE){
            val fileName = Utils.getFileNameForDate(System.currentTimeMillis(),"m4a")
            val file = FilesUtility().createFileInDownloads(fileName)
            voiceMessageRecorder.startRecording(file!!.absolutePath)
        } else if (voiceMessageViewsController.buttonMode == VoiceMessageViewsController.ButtonMode.VIDEO){
            val fileName = Utils.getFileNameForDate(System.currentTimeMillis(),"mp4")
            val file = FilesUtility().createFileInDownloads(fileName)
            mainView.captureViewHolder.visibility = View.VISIBLE
            videoMessageRecorder.startRecording(file!!)
        }
    }

    /**
     * Video mode is reverted to voice when checkVideoPermission is false; onVideoPermissionGranted
     * switches it back once permission is granted.
     */
    override fun onVoiceRecordingControlsSwitchedMode() {
        if (voiceMessageViewsController.buttonMode == VoiceMessageViewsController.ButtonMode.VIDEO && !checkVideoPermission()){
            voiceMessageViewsController.buttonMode = VoiceMessageViewsController.ButtonMode.VOICE
        }
    }

    /**
     * A voice note is uploaded as soon as recording stops. Video is uploaded later, from
     * onVideoMessageRecorderFinished.
     */
    override fun onVoiceRecordingControlsSubmitted() {
        Logger.d(TAG,"onVoiceRecordingControlsSubmitted")
        if (voiceMessageViewsController.buttonMode == VoiceMessageViewsController.ButtonMode.VOICE) {
            voiceMessageRecorder.stopRecording()
            startUpload(voiceMessageRecorder.currentPath,MessageType.audio)
        } else if (voiceMessageViewsController.buttonMode == VoiceMessageViewsController.ButtonMode.VIDEO){
            videoMessageRecorder.stopRecording()
            mainView.captureViewHolder.visibility = View.GONE
        }
    }

    /**
     * onBackPressed runs first. A pick of this same chat sets the forward in place; a pick of
     * another chat opens a new OneChatActivity with the forward extras, which that instance reads
     * in onCreate.
     */
    override fun onUserOpenSourceEnvoked(source: Source) {
        if (source != null){
            onBackPressed()
            if (source.id == sourceId){
                forwardFromSourceId = sourceId
                setForwardToSourceId(source.id)
            } else {
                val intent = Intent(this,OneChatActivity::class.java)
                intent.putExtra(FORWARD_MESSAGE_KEY,forwardMessageId)
                intent.putExtra(FORWARD_USER_ID_KEY,forwardFromUserId)
                intent.putExtra(FORWARD_FROM_SOURCE_KEY,sourceId)
                intent.putExtra(FORWARD_TO_SOURCE_KEY,source.id)
                intent.putExtra(SOURCE_ID_KEY,source.id)
                startActivity(intent)
            }
        }
    }

    /**
     * Cancelling stops the recorder without any upload; video uses cancelRecording and hides the
     * capture view.
     */
    override fun onVoiceRecordingControlsCancelled() {
        Logger.d(TAG,"onVoiceRecordingControlsCancelled")
        if (voiceMessageViewsController.buttonMode == VoiceMessageViewsController.ButtonMode.VOICE) {
            voiceMessageRecorder.stopRecording()
        } else if (voiceMessageViewsController.buttonMode == VoiceMessageViewsController.ButtonMode.VIDEO){
            videoMessageRecorder.cancelRecording()
            mainView.captureViewHolder.visibility = View.GONE
        }
    }

    /**
     * Called by the video recorder when it finishes, so currentPath holds the finished file.
     */
    override fun onVideoMessageRecorderFinished() {
        startUpload(videoMessageRecorder.currentPath,MessageType.video)
    }

    override fun onRecordingSendTap(recordingPath: String) {
        startUpload(recordingPath,MessageType.simple)
    }

    companion object {
        private const val TAG = "OneChatActivity"

        /**
         * Id of the source on screen while resumed, and 0 otherwise.
         */
        var currentlyShownSource: Long = 0

        /**
         * True while at least one instance is between onCreate and onDestroy.
         */
        val isShown: Boolean get() = shownCount > 0
        private var shownCount = 0
        const val SOURCE_ID_KEY = "source-id"
        const val FORWARD_MESSAGE_KEY = "forward-message"
        const val FORWARD_USER_ID_KEY = "forward-user-id"
        const val FORWARD_FROM_SOURCE_KEY = "forward-from-source"
        const val FORWARD_TO_SOURCE_KEY = "forward-to-source"
        const val OPEN_TO_SHARE = "open-to-share"
        /**
         * Request codes that onActivityResult uses to tell results apart; PICK_FILE and
         * TAKE_PICTURE are handled before the RESULT_OK switch.
         */
        const val INVITE_MEMBERS_REQUEST_CODE = 10
        const val INPUT_SIP_NUMBER_REQUEST_CODE = 11
        const val MAYBE_REMOVE_SELF_FROM_CONVERSATION_CODE = 12
        private const val PICK_FILE_REQUEST_CODE = 13
        private const val TAKE_PICTURE_REQUEST_CODE = 14
        @JvmStatic
        fun start(context: Context, sourceId: Long, openToShare:Boolean = false) {
            val intent = Intent(context, OneChatActivity::class.java)
            intent.putExtra(SOURCE_ID_KEY, sourceId)
            intent.putExtra(OPEN_TO_SHARE,openToShare)
            context.startActivity(intent)
        }
    }

    /**
     * A status update for another number is ignored; the list is redrawn only when the status
     * concerns this conversation's sipIm number.
     */
    override fun messageStatusChanged(to: String, status: String) {
        if (source?.sourceType == SourceType.sipIm){
            val user = source?.firstUser
            val sipNumber = user?.extraIdentifier
            if (sipNumber == to){
                messagesAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onVideoPermissionGranted(granted: Boolean) {
        // The flag is read and reset before branching, so a later grant for video recording is not
        // taken as a request to take a picture.
        val forTakePicture = requestingCameraPermissionForTakePicture
        requestingCameraPermissionForTakePicture = false
        if (granted) {
            if (forTakePicture){
                startCameraIntent()
            } else {
                voiceMessageViewsController.buttonMode = VoiceMessageViewsController.ButtonMode.VIDEO
            }
        }
    }
}
