/*
 * Shows the messages of one chat source in an Android list, choosing one of thirteen cell kinds
 * per message and handing cell setup to a configurator for that kind. getItemViewType works out
 * the kind from the sender, the message type, the first attachment and the text, and caches it by
 * position. getView reads that cache, reuses or creates the cell, and passes neighbour-based
 * grouping and date-header flags to the configurator. A GroupSelectionsManager tracks checked
 * messages and calls back so the adapter can sort the selection into mine, foreign or mixed.
 * Setting a search query filters the data and turns on per-message click reporting.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.adapters

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.LongSparseArray
import android.view.View
import android.view.ViewGroup
import com.jalnovex.commonappcomponents.main_classes.chat.MessagesSyncManager
import com.jalnovex.commonappcomponents.main_classes.constants.getSelectedItems
import com.jalnovex.commonappcomponents.main_classes.model.chats.Message
import com.jalnovex.commonappcomponents.main_classes.model.chats.MessageType
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.BaseChatCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.IncomingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.OutgoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.file.IncomingFileCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.file.OutgoingFileCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.notification.NotificationCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.picture.IncomingPictureCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.picture.OutgoingPictureCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.IncomingTextCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.OutgoingTextCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.TextCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.emoji.IncomingEmojiCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.text.emoji.OutgoingEmojiCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.video.IncomingVideoCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.video.OutgoingVideoCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.video.VideoCellConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.voice.VoiceMessageIncomingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.chat_cell_config.voice.VoiceMessageOutgoingConfigurator
import com.jalnovex.commonappcomponents.main_classes.ui.tools.CheckboxView
import com.jalnovex.commonappcomponents.main_classes.ui.tools.SearchMatchSetter
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.TextCellProtocol
import com.jalnovex.commonappcomponents.main_classes.utils.FileFormatsResolver
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.jalnovex.commonappcomponents.main_classes.utils.GroupSelectionsManager
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.PhotoManagementTool
import com.jalnovex.commonappcomponents.main_classes.utils.photos_management.RandomColorTool
import com.vdurmont.emoji.EmojiParser
import io.realm.OrderedRealmCollection
import io.realm.RealmResults
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The constructor wires all listeners into the configurators at once, so the adapter cannot change
 * them later. myUser is the user id compared against each message's userID to tell outgoing from
 * incoming.
 */
class MessagesListAdapter(
    activity: Activity?,
    chatMessages: RealmResults<Message>?,
    onLeftViewClickListener: OnLeftViewClickListener?,
    private val onLastMessageScrolledListener: OnLastMessageScrolledListener?,
    onUserInfoClickListener: OnUserInfoClickListener?,
    onPreviewLongTapListener: OnPreviewLongTapListener?,
    onUserInfoRequiredListener: OnUserInfoRequiredListener?,
    onTextClickListener: TextClickListener?,
    onReplyMessageEventsListener: OnForwardReplyMessageEventsListener?,
    private val onMessageClickListener: OnMessageClickListener,
    private val onSelectionTypeChangedListener: OnSelectionTypeChangedListener?,
    private val visibleIdItemsProvider: VisibleIdItemsProvider,
    private val sourceId: Long,
    private val myUser: Long
) : RealmBaseAdapter<Message>(chatMessages), SearchMatchSetter {

    /**
     * One resolver is shared by the view-type decision and both file configurators, so they
     * classify file names the same way.
     */
    private val fileFormatsResolver = FileFormatsResolver()

    /**
     * Maps each TYPE_ constant, stored as a Long key, to the configurator that creates and fills
     * cells of that type. getViewTypeCount depends on holding exactly one entry per type.
     */
    private val cellConfigurators = LongSparseArray<BaseChatCellConfigurator>()

    /**
     * Holds the same two video configurators that are in cellConfigurators, so visibility updates
     * and player release can reach them without scanning the map.
     */
    private val videoCellConfigurators: MutableList<VideoCellConfigurator> = ArrayList()

    /**
     * Position-to-type cache written by getItemViewType and read by getView. Entries are
     * overwritten, never removed, so a position keeps its last computed type.
     */
    private val itemTypesMap = LongSparseArray<Int>()

    /**
     * Passes a callback that re-runs analyzeSelectionType, so selectionType is recomputed whenever
     * the checked items change.
     */
    val groupedSelectionManager: GroupSelectionsManager

    /**
     * Summary of the current selection. It is written only by analyzeSelectionType and starts as
     * NONE.
     */
    var selectionType: SelectionType = SelectionType.NONE

    private val filesUtility: FilesUtility

    init {
        groupedSelectionManager = GroupSelectionsManager(this) { analyzeSelectionType() }
        val photoManagementTool = PhotoManagementTool()
        // A fixed palette handed to RandomColorTool, which both file configurators share.
        val randomColorTool = RandomColorTool(
            intArrayOf(
                Color.parseColor("#84BD5A"),
                Color.parseColor("#F15642"),
                Color.parseColor("#F7B84E"),
                Color.parseColor("#50BEE8"),
                Color.parseColor("#576D7E"),
                Color.parseColor("#A066AA"),
                Color.parseColor("#50BEE8")
            )
        )
        // Incoming and outgoing base configurators are shared by every incoming and outgoing cell
        // type of each kind.
        val incomingConfigurator = IncomingConfigurator(
            photoManagementTool,
            onUserInfoClickListener,
            onUserInfoRequiredListener
        )
        val outgoingConfigurator = OutgoingConfigurator()

        val incomingVideoConfigurator = IncomingVideoCellConfigurator(
            activity,
            incomingConfigurator,
            onLeftViewClickListener,
            onPreviewLongTapListener,
            onReplyMessageEventsListener,
            onUserInfoRequiredListener
        )

        val outgoingVideoConfigurator = OutgoingVideoCellConfigurator(
            activity,
            outgoingConfigurator,
            onLeftViewClickListener,
            onPreviewLongTapListener,
            onReplyMessageEventsListener,
            onUserInfoRequiredListener
        )

        // These two instances are also stored under the video type keys below, so both collections
        // refer to the same objects.
        videoCellConfigurators.add(incomingVideoConfigurator)
        videoCellConfigurators.add(outgoingVideoConfigurator)

        cellConfigurators.put(
            TYPE_INCOMING_TEXT.toLong(), IncomingTextCellConfigurator(
                activity,
                onTextClickListener,
                incomingConfigurator,
                onReplyMessageEventsListener,
                onUserInfoRequiredListener
            )
        )
        cellConfigurators.put(
            TYPE_OUTGOING_TEXT.toLong(), OutgoingTextCellConfigurator(
                activity, onTextClickListener, outgoingConfigurator, onReplyMessageEventsListener,
                onUserInfoRequiredListener
            )
        )
        cellConfigurators.put(
            TYPE_INCOMING_FILE.toLong(), IncomingFileCellConfigurator(
                activity,
                fileFormatsResolver,
                randomColorTool,
                incomingConfigurator,
                onLeftViewClickListener,
                onReplyMessageEventsListener,
                onUserInfoRequiredListener
            )
        )
        cellConfigurators.put(
            TYPE_OUTGOING_FILE.toLong(), OutgoingFileCellConfigurator(
                activity, fileFormatsResolver, randomColorTool, outgoingConfigurator,
                onLeftViewClickListener, onReplyMessageEventsListener, onUserInfoRequiredListener
            )
        )
        // The !! operators make construction throw a NullPointerException if the activity, the
        // reply/forward listener or the user-info-required listener is null, even though the
        // constructor parameters are nullable.
        cellConfigurators.put(
            TYPE_INCOMING_PICTURE.toLong(), IncomingPictureCellConfigurator(
                activity!!,
                incomingConfigurator,
                onLeftViewClickListener,
                onPreviewLongTapListener,
                onReplyMessageEventsListener!!,
                onUserInfoRequiredListener!!
            )
        )
        cellConfigurators.put(
            TYPE_OUTGOING_PICTURE.toLong(), OutgoingPictureCellConfigurator(
                activity!!,
                outgoingConfigurator,
                onLeftViewClickListener,
                onPreviewLongTapListener,
                onReplyMessageEventsListener!!,
                onUserInfoRequiredListener!!
            )
        )
        cellConfigurators.put(TYPE_INCOMING_VIDEO.toLong(), incomingVideoConfigurator)
        cellConfigurators.put(TYPE_OUTGOING_VIDEO.toLong(), outgoingVideoConfigurator)
        // A single configurator covers notifications from either side, because getItemViewType
        // never splits this type by sender.
        cellConfigurators.put(
            TYPE_NOTIFICAtiON.toLong(),
            NotificationCellConfigurator(activity, onUserInfoRequiredListener!!, onUserInfoClickListener)
        )
        // The adapter itself is passed to both voice configurators, giving them access to its
        // state while they configure cells.
        cellConfigurators.put(
            TYPE_INCOMING_VOICE.toLong(), VoiceMessageIncomingConfigurator(
                activity,
                incomingConfigurator,
                this,
                onReplyMessageEventsListener,
                onUserInfoRequiredListener
            )
        )
        cellConfigurators.put(
            TYPE_OUTGOING_VOICE.toLong(), VoiceMessageOutgoingConfigurator(
                activity,
                outgoingConfigurator,
                this,
                onReplyMessageEventsListener,
                onUserInfoRequiredListener
            )
        )
        cellConfigurators.put(
            TYPE_INCOMING_EMOJI_TEXT.toLong(), IncomingEmojiCellConfigurator(
                activity!!,
                incomingConfigurator,
                onReplyMessageEventsListener,
                onUserInfoRequiredListener
            )
        )
        cellConfigurators.put(
            TYPE_OUTGOING_EMOJI_TEXT.toLong(), OutgoingEmojiCellConfigurator(
                activity,
                outgoingConfigurator,
                onReplyMessageEventsListener,
                onUserInfoRequiredListener
            )
        )

        filesUtility = FilesUtility()
    }

    /**
     * Exposes the adapter's current backing collection, which is replaced when the search query
     * changes.
     */
    val messages: OrderedRealmCollection<Message>?
        get() = adapterData

    /**
     * Always 13, one per configurator. ListView requires every value returned by getItemViewType
     * to lie in 0 until this count.
     */
    override fun getViewTypeCount(): Int {
        return cellConfigurators.size()
    }

    /**
     * Uses the message's own id as the row id; a null item yields 0.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return if (item != null) item.id else 0
    }

    /**
     * Decides the cell type in priority order: notification, then audio, then any attachment, then
     * plain or emoji text. The result is cached for getView. The !! throws if the position has no
     * message.
     */
    override fun getItemViewType(position: Int): Int {
        val message = getItem(position)
        val currentId = message!!.userID
        val fromMe = currentId == myUser
        var viewType = TYPE_INCOMING_TEXT
        if (message.messageType === MessageType.notification) {
            viewType = TYPE_NOTIFICAtiON
        } else if (message.messageType === MessageType.audio) {
            // A voice cell is used only when the first resource exists on disk and is not
            // uploading. Otherwise, including when there are no resources, the message falls back
            // to a generic file cell.
            if (message.resources.size > 0) {
                val resource = message.resources[0]
                val voiceMessageFileExists = filesUtility.fileExists(resource.localUrl)
                val voiceMessageSending = resource.isUploading
                if (voiceMessageFileExists && !voiceMessageSending) {
                    viewType = if (fromMe) TYPE_OUTGOING_VOICE else TYPE_INCOMING_VOICE
                } else viewType = if (!fromMe) TYPE_INCOMING_FILE else TYPE_OUTGOING_FILE
            } else {
                viewType = if (!fromMe) TYPE_INCOMING_FILE else TYPE_OUTGOING_FILE
            }
        } else if (message.hasAttachments()) {
            // Only the first resource decides the type. isVideo is checked only when the name is
            // not an image.
            val resource = message.resources[0]
            val isImage = fileFormatsResolver.isImage(resource!!.originalName)
            val isVideo = if (!isImage) fileFormatsResolver.isVideo(resource.originalName) else false
            // A file cell is chosen when there is no local path, the name is neither image nor
            // video, or the local file is missing. For example, a received PDF, or a photo that
            // has not been downloaded yet, shows as a file.
            if (TextUtils.isEmpty(resource.localUrl) || !isImage && !isVideo || !filesUtility.fileExists(
                            resource.localUrl
                    )
            ) {
                viewType = if (!fromMe) TYPE_INCOMING_FILE else TYPE_OUTGOING_FILE
            } else {
                if (fromMe) {
                    // An outgoing image or video still uploading is shown as a file cell; once the
                    // upload ends it switches to picture or video. Incoming media has no such
                    // check.
                    if (resource.isUploading) {
                        viewType = TYPE_OUTGOING_FILE
                    } else {
                        viewType = if (isImage) TYPE_OUTGOING_PICTURE else TYPE_OUTGOING_VIDEO
                    }
                } else viewType = if (isImage) TYPE_INCOMING_PICTURE else TYPE_INCOMING_VIDEO
            }
        } else {
            val content = message.content
            // Short content made only of emoji gets the emoji cell. For example, a two-emoji
            // message is 4 UTF-16 chars, and removing all emoji leaves "", so it gets an emoji
            // type. Ten or more chars, even if all emoji, or any short text with letters, stays a
            // text type, chosen by sender.
            if (content.length < 10) {
                if (EmojiParser.removeAllEmojis(content).length == 0) {
                    Logger.d(TAG, "content length = " + content.length)
                    viewType = if (fromMe) TYPE_OUTGOING_EMOJI_TEXT else TYPE_INCOMING_EMOJI_TEXT
                } else if (fromMe) {
                    viewType = TYPE_OUTGOING_TEXT
                }
            } else if (fromMe) {
                viewType = TYPE_OUTGOING_TEXT
            }
        }
        // getView reads this entry instead of recomputing it, so it depends on this method having
        // run for the same position first.
        itemTypesMap.put(position.toLong(), viewType)
        return viewType
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // The !! throws if getItemViewType has not yet been called for this position.
        val type = itemTypesMap[position.toLong()]!!
        val message = getItem(position)

        val messageId = message!!.id
        val nextDateVisible = isNextDateVisible(position)
        val currentDateVisible = isCurrentDateVisible(position)
        // "Attached" means the neighbouring row has the same sender, letting the configurator
        // merge consecutive bubbles.
        val isAttachedToTop = isPreviousFromSame(position)
        val isAttachedToBottom = isNextFromSame(position)

        val configurator = cellConfigurators[type.toLong()]!!
        // A recycled view is reused only if it is a chat cell of the same type; otherwise the
        // configurator inflates a new one.
        var chatCellProtocol =
            if (convertView is BaseChatCellProtocol && convertView.type == type) convertView else configurator.createCell(
                parent
            )!!
        configurator.configureCell(
            chatCellProtocol,
            message,
            isAttachedToBottom,
            isAttachedToTop,
            nextDateVisible,
            currentDateVisible,
            position == 0
        )
        // Position 0 is treated as the end of the list the user scrolls toward. Binding it
        // notifies the listener and refreshes the visible ids for the message's source, without
        // touching video playback.
        if (position == 0 && onLastMessageScrolledListener != null) {
            onLastMessageScrolledListener.onLastMessageScrolled()
        }
        if (position == 0) {
            manageVisibleIds(message.sourceID, false)
        }
        // Cells that support checkboxes have their checkbox state synced with the selection
        // manager on every bind, since recycled views may carry another row's state.
        if (chatCellProtocol is CheckboxView) {
            groupedSelectionManager.manageCheckboxOn(
                position, chatCellProtocol.checkboxHelper
            )
        }
        // While a search query is active, tapping the text reports the message id. Otherwise the
        // listener is cleared so a recycled cell does not keep a stale click target.
        if (chatCellProtocol is TextCellProtocol) {
            if (searchMatch?.isNotEmpty() == true) {
                chatCellProtocol.messageTextView.setOnClickListener { view: View? ->
                    onMessageClickListener.onMessageClick(messageId)
                }
            } else chatCellProtocol.messageTextView.setOnClickListener(null)
        }
        return chatCellProtocol as View
    }

    /**
     * Pushes the currently visible message ids to the sync manager for the given source.
     * Optionally it passes their real ids to both video configurators. The parameter shadows the
     * constructor's sourceId, so the sync manager is chosen by the argument.
     */
    fun manageVisibleIds(sourceId: Long, manageVideos: Boolean = true) {
        // Nothing is done while a search query is set; a null query counts as empty.
        if ((searchMatch ?: "").isEmpty()) {
            val visibleIds = visibleIdItemsProvider.getVisibleIds()
            val syncManager =
                    MessagesSyncManager.getInstanceForSourceId(sourceId)
            syncManager.updateVisibleIds(visibleIds, true)
            if (manageVideos) {
                val visibleMessageIds = visibleIds.map { it.mRealId }
                for (configurator in videoCellConfigurators) {
                    configurator.onVisibleMessages(visibleMessageIds)
                }
            }
        }
    }

    /**
     * Linear scan of the current data; it returns -1 when the id is absent. The !! throws if the
     * adapter has no data.
     */
    fun getMessagePosition(messageId: Long): Int {
        val size = messages!!.size
        for (i in 0 until size) {
            if (messages!![i]!!.id == messageId) {
                return i
            }
        }
        return -1
    }

    /**
     * Compares with position + 1, which the code treats as the previous message; false for the
     * last position.
     */
    private fun isPreviousFromSame(position: Int): Boolean {
        return position + 1 <= count - 1 && getItem(position)!!.userID == getItem(position + 1)!!.userID
    }

    /**
     * Compares with position - 1, which the code treats as the next message; false at position 0.
     */
    private fun isNextFromSame(position: Int): Boolean {
        return position - 1 >= 0 && getItem(position)!!.userID == getItem(position - 1)!!.userID
    }

    /**
     * True when the next message (position - 1) falls on a different calendar day; always false at
     * position 0.
     */
    private fun isNextDateVisible(position: Int): Boolean {
        return if (position - 1 >= 0) {
            val date = Date(getItem(position)!!.insertTime)
            val nextDate = Date(getItem(position - 1)!!.insertTime)
            !areDatesSameDay(date, nextDate)
        } else false
    }

    /**
     * True at the last position, or when the message at position + 1 is on another day. This marks
     * the first message of each day for a date header.
     */
    private fun isCurrentDateVisible(position: Int): Boolean {
        return if (position == count - 1) {
            true
        } else {
            val date = Date(getItem(position)!!.insertTime)
            val nextDate = Date(getItem(position + 1)!!.insertTime)
            !areDatesSameDay(date, nextDate)
        }
    }

    /**
     * Compares year and day-of-year in the default time zone. Both fields are needed, because day
     * 40 of two different years would otherwise match.
     */
    private fun areDatesSameDay(d1: Date, d2: Date): Boolean {
        val day1 = Calendar.getInstance()
        day1.time = d1
        val day2 = Calendar.getInstance()
        day2.time = d2
        val sameYear = day1[Calendar.YEAR] == day2[Calendar.YEAR]
        val sameDay = day1[Calendar.DAY_OF_YEAR] == day2[Calendar.DAY_OF_YEAR]
        return sameYear && sameDay
    }

    /**
     * Delegates to both video configurators so their players can be released, typically when the
     * screen goes away.
     */
    fun releaseAllPlayers() {
        for (configurator in videoCellConfigurators) {
            configurator.releaseAllPlayers()
        }
    }

    /**
     * Classifies the checked messages by sender. For example, selecting one own message and then a
     * foreign one gives NONE, then ONLY_MINE, then MIXED, and the loop stops early. An empty
     * selection resets to NONE.
     */
    private fun analyzeSelectionType() {
        val oldSelectionType = this.selectionType
        val selectedItems = groupedSelectionManager.checkedItems.getSelectedItems()
        if (selectedItems.isNotEmpty()) {
            // The checked items are resolved to messages through MessagesRealm, so the result
            // follows the stored messages, not only the rows currently shown.
            val selectedMessages = MessagesRealm.instance.getMessages(selectedItems)
            var selectedType: SelectionType = SelectionType.NONE
            for (message in selectedMessages) {
                if (message.userID == myUser) {
                    if (selectedType === SelectionType.ONLY_FOREIGN) {
                        selectedType = SelectionType.MIXED
                        break
                    }
                    if (selectedType === SelectionType.NONE) selectedType =
                        SelectionType.ONLY_MINE
                } else {
                    if (selectedType === SelectionType.ONLY_MINE) {
                        selectedType = SelectionType.MIXED
                        break
                    }
                    if (selectedType === SelectionType.NONE) selectedType =
                        SelectionType.ONLY_FOREIGN
                }
            }
            this.selectionType = selectedType
        } else {
            this.selectionType = SelectionType.NONE
        }
        // The listener fires only on an actual change, so repeated checks within the same category
        // stay silent.
        if (this.selectionType != oldSelectionType && onSelectionTypeChangedListener != null) {
            onSelectionTypeChangedListener.onSelectionTypeChanged(this.selectionType)
        }
    }

    /**
     * Setting the query also refilters the data. An empty or null query reloads all messages for
     * this adapter's sourceId; otherwise the lowercased query is used.
     */
    override var searchMatch: String?
        get() = super.searchMatch
        set(newSearchMatch) {
            super.searchMatch = newSearchMatch
            // Only the two plain-text configurators receive the query, which the casts assume are
            // stored under the text type keys.
            val query = (searchMatch?.lowercase(Locale.getDefault()) ?: "")
            (cellConfigurators[TYPE_OUTGOING_TEXT.toLong()] as OutgoingTextCellConfigurator).searchMatch = query
            (cellConfigurators[TYPE_INCOMING_TEXT.toLong()] as IncomingTextCellConfigurator).searchMatch = query
            if (query.isEmpty()) {
                updateData(MessagesRealm.instance.getMessages(sourceId))
            } else {
                updateData(MessagesRealm.instance.getMessages(query, sourceId))
            }
        }

    /**
     * Every row, including notifications, is reported as enabled.
     */
    override fun isEnabled(position: Int): Boolean {
        return true
    }

    /**
     * Receives the id of a message whose left-side view was tapped; passed to file, picture and
     * video configurators.
     */
    fun interface OnLeftViewClickListener {
        fun onLeftViewClick(messageId: Long)
    }

    /**
     * Fired each time position 0 is bound, not just once.
     */
    fun interface OnLastMessageScrolledListener {
        fun onLastMessageScrolled()
    }

    fun interface OnPreviewLongTapListener {
        fun onPreviewLongTap(messageId: Long)
    }

    fun interface OnUserInfoClickListener {
        fun onUserInfoClicked(userId: Long)
    }

    fun interface OnUserInfoRequiredListener {
        fun onUserInfoRequired(userId: Long)
    }

    interface TextClickListener {
        fun onClickOnText(text: String, type: TextCellConfigurator.LinkType)
    }

    /**
     * Reply and forward events raised by cells; the first method asks for a reply or forward of a
     * given message from its source.
     */
    interface OnForwardReplyMessageEventsListener {
        fun onReplyOrForwardMessageRequired(messageId: Long, messageSourceId: Long, reply: Boolean)

        /**
         * Invokes when user tapped reply view.
         *
         * @param messageId The message id.
         */
        fun onForwardReplyViewClick(messageId: Long)

        /**
         * Invokes when user holded reply view.
         */
        fun onForwardReplyViewLongTap(replyMessageId: Long, messageId: Long)
    }

    fun interface OnMessageClickListener {
        fun onMessageClick(id: Long)
    }

    fun interface OnSelectionTypeChangedListener {
        fun onSelectionTypeChanged(selectionType: SelectionType?)
    }

    /**
     * Supplies the currently visible items; manageVisibleIds reads mRealId from each.
     */
    fun interface VisibleIdItemsProvider {
        fun getVisibleIds(): MutableList<MessagesSyncManager.VisibleIdItem>
    }

    /**
     * ONLY_MINE and ONLY_FOREIGN compare message userID with myUser; MIXED means both occur.
     */
    enum class SelectionType {
        NONE, ONLY_MINE, ONLY_FOREIGN, MIXED
    }

    companion object {
        private const val TAG = "MessagesListAdapter"
        /**
         * These values are both view types and keys of cellConfigurators. They must stay
         * contiguous from 0 and below getViewTypeCount.
         */
        const val TYPE_INCOMING_TEXT = 0
        const val TYPE_OUTGOING_TEXT = 1
        const val TYPE_INCOMING_FILE = 2
        const val TYPE_OUTGOING_FILE = 3
        const val TYPE_INCOMING_PICTURE = 4
        const val TYPE_OUTGOING_PICTURE = 5
        const val TYPE_INCOMING_VIDEO = 6
        const val TYPE_OUTGOING_VIDEO = 7
        const val TYPE_NOTIFICAtiON = 8
        const val TYPE_INCOMING_VOICE = 9
        const val TYPE_OUTGOING_VOICE = 10
        const val TYPE_INCOMING_EMOJI_TEXT = 11
        const val TYPE_OUTGOING_EMOJI_TEXT = 12
    }
}
