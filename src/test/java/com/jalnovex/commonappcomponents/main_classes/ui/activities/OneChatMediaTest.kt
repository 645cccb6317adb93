/*
 * Robolectric tests of sending and receiving chat attachments. Each test starts with camera and
 * microphone granted, a fresh ChatRun, a group "team" Alice has joined, and its chat open.
 * Outgoing media are judged by what Bob's client is pushed, reduced by bobGot to the message type,
 * a URL path segment and the original name. Incoming media are judged by the stored resources and
 * the cells drawn. Pickers, the camera result, the recorder file and the muxer output are set
 * through class fields or files before the tap that starts them.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.activities

import android.Manifest
import android.app.Activity
import android.content.ClipDescription
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import androidx.core.content.FileProvider
import androidx.core.view.inputmethod.InputConnectionCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import com.aditya.filebrowser.FileChooser
import com.esafirm.imagepicker.features.ImagePickerActivity
import com.jalnovex.commonappcomponents.R
import com.jalnovex.commonappcomponents.main_classes.constants.dpToPx
import com.jalnovex.commonappcomponents.main_classes.events.DownloadCompleteEvent
import com.jalnovex.commonappcomponents.main_classes.model.RecentCall
import com.jalnovex.commonappcomponents.main_classes.provider.GenericFileProvider
import com.jalnovex.commonappcomponents.main_classes.realm.DownloadEntryRealm
import com.jalnovex.commonappcomponents.main_classes.realm.MessagesRealm
import com.jalnovex.commonappcomponents.main_classes.realm.dispatcher.RealmDispatcher
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.BaseChatCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.FileCellProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.PictureProtocol
import com.jalnovex.commonappcomponents.main_classes.ui.views.cells.chat.protocols.VoiceMessageCellProtocol
import com.jalnovex.commonappcomponents.main_classes.managers.VoiceMessagePlayer
import com.jalnovex.commonappcomponents.main_classes.utils.FilesUtility
import com.serenegiant.encoder.MediaMuxerWrapper
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CallRecordingsFragment
import ru.ixrobex.alexangan.zvonilka.waitFor
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OneChatMediaTest {
    private lateinit var run: ChatRun
    private lateinit var chat: OneChatActivity
    private var sourceId = 0L
    /**
     * One temporary directory shared by all tests. Files are overwritten by name.
     */
    private val dir = File(System.getProperty("java.io.tmpdir"), "chat-media").apply { mkdirs() }

    @Before
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        run = ChatRun()
        sourceId = run.group("team")
        chat = run.openChat(sourceId)
    }

    @After
    fun stop() = run.stop()

    private fun file(name: String, text: String) = File(dir, name).apply { writeText(text) }

    /** What Bob got from Alice: each message's type and its resource's kind and name. */
    private fun bobGot() = run.bob.pushed("message", "send").map { it.getJSONObject("params") }.filter { it.getString("type") != "notification" }.map {
        // A message's resource may sit in a resources array, where the first is taken, or in a
        // single resource field. It is null when there is neither.
        val res = it.optJSONArray("resources")?.optJSONObject(0) ?: it.optJSONObject("resource")
        listOf(it.getString("type"), res?.getString("publicURL")?.split('/')?.get(3), res?.getString("originalName"))
    }

    /**
     * Presses the microphone, advances the looper clock by [ms] so timed handlers fire, runs
     * [whileHeld] while still pressed, then lifts with an event time of [ms].
     */
    private fun hold(ms: Long, whileHeld: () -> Unit = {}) {
        val mic = chat.ivMicrophone
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        whileHeld()
        mic.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 5f, 5f, 0))
        ChatRun.idle()
    }

    @Test
    fun aChosenFileAPickedPictureAndACameraPhotoAreUploadedAndSent() {
        // The chooser's answer is set before the tap that opens it, and answer() then runs it and
        // hands back its result.
        FileChooser.chosenPath = file("notes.txt", "notes").path
        chat.btnShareFile.performClick()
        ChatRun.tap(chat.getString(R.string.file))
        ChatRun.answer(chat)
        waitFor { bobGot() == listOf(listOf("simple", "attachments", "notes.txt")) }

        ImagePickerActivity.pickedPath = file("pic.png", "png").path
        chat.btnShareFile.performClick()
        ChatRun.tap(chat.getString(R.string.photo_or_video))
        ChatRun.answer(chat)
        // Polled until a second message arrives, whose original name must be pic.png.
        waitFor { bobGot().size == 2 && bobGot()[1][2] == "pic.png" }

        chat.btnShareFile.performClick()
        ChatRun.tap(chat.getString(R.string.take_picture))
        val camera = shadowOf(chat).nextStartedActivityForResult
        // The camera result is faked with a 4×4 bitmap in the "data" extra. It is sent under a
        // name ending in .jpeg.
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        waitFor { bobGot().size == 3 && bobGot()[2][2]!!.endsWith(".jpeg") }
    }

    @Test
    fun aPickedCallRecordingIsUploadedAndSent() {
        // A call with a recording stored in Realm, so the recordings list has a row 0 to pick
        // before "send" is tapped.
        val call = RecentCall(1, 5, RecentCall.TYPE_OUTGOING).apply { setPhoneNumber("15550100203"); setRecordingPath(file("call.wav", "RIFF").path) }
        RealmDispatcher.getRealmInstance().executeTransaction { it.insert(call) }
        chat.btnShareFile.performClick()
        ChatRun.tap(chat.getString(R.string.record_calls))
        val list = chat.supportFragmentManager.fragments.filterIsInstance<CallRecordingsFragment>().single().listView
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        ChatRun.tap(chat.getString(R.string.send))
        waitFor { bobGot() == listOf(listOf("simple", "attachments", "call.wav")) }
    }

    @Test
    fun aPictureTheKeyboardInsertsIsUploadedAndSent() {
        // The keyboard's picture, served by a provider as a keyboard app serves it.
        Robolectric.setupContentProvider(GenericFileProvider::class.java)
        // The sticker lives in the cache directory, served under the packageName.provider
        // authority.
        val sticker = File(chat.cacheDir, "sticker.png").apply { writeText("png") }
        val editor = EditorInfo()
        val input = chat.etMessage.onCreateInputConnection(editor)!!
        val content = InputContentInfoCompat(FileProvider.getUriForFile(chat, "${chat.packageName}.provider", sticker), ClipDescription("sticker", arrayOf("image/png")), null)
        // commitContent reports whether the field's editor accepted the content, so the field must
        // accept image/png.
        assertTrue(InputConnectionCompat.commitContent(input, editor, content, 0, null))
        waitFor { bobGot() == listOf(listOf("simple", "attachments", "sticker.png")) }
    }

    @Test
    fun aHeldMicrophoneRecordsAVoiceMessageSentAsAudio() {
        // Within the 300 ms hold, the newest .m4a in the downloads directory is taken as the
        // recorder's file and given content.
        hold(300) {
            // The microphone is a device: what it recorded is written to the recorder's file.
            FilesUtility().downloadsDir.listFiles()!!.filter { it.name.endsWith(".m4a") }.maxByOrNull { it.lastModified() }!!.writeText("voice")
        }
        // Only the type and URL segment are compared, since the voice file's name is not fixed.
        waitFor { bobGot().map { it.take(2) } == listOf(listOf("audio", "audio")) }
        // The voice cell shows once the echo has replaced the offline message and the upload has ended.
        fun cell() = ChatRun.cell(chat, chat.messagesAdapter!!.getMessagePosition(MessagesRealm.instance.getMessages(sourceId).first { it.hasAttachments() }.id))
        waitFor { cell() is VoiceMessageCellProtocol }
        (cell() as VoiceMessageCellProtocol).voiceMessageView.playButtonHolder.performClick()
        // Tapping play must switch the shared player to PLAYING.
        assertEquals(VoiceMessagePlayer.PlayingState.PLAYING, VoiceMessagePlayer.instance.playingState)
    }

    @Test
    fun aTapSwitchesToVideoAndAHeldButtonRecordsAVideoMessage() {
        MediaMuxerWrapper.recordedVideo = file("clip.mp4", "video").path
        // A 50 ms press is a tap that switches to video. The 300 ms hold then records, and the
        // muxer's set file is what gets sent.
        hold(50)
        hold(300)
        waitFor { bobGot().map { it.take(2) } == listOf(listOf("video", "video")) }
    }

    @Test
    fun aReceivedPictureIsDownloadedAndPreviewedAndATappedFileIsDownloadedThenShared() {
        // A square picture as high as the picture cell's preview: the cell shows it at its own size.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(200.dpToPx(), 200.dpToPx(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val id = run.bob.upload("pic.png", png)
        run.bob.call("message", "send", """{"sourceID":$sourceId,"type":"simple","content":"","resources":[$id]}""")
        val message = { MessagesRealm.instance.getMessages(sourceId).first { it.hasAttachments() } }
        // A non-empty localUrl marks the download as stored, and its bytes must equal what Bob
        // uploaded.
        waitFor { MessagesRealm.instance.getMessages(sourceId).any { it.hasAttachments() } && !message().resources[0]!!.localUrl.isNullOrEmpty() }
        assertArrayEquals(png, File(message().resources[0]!!.localUrl!!).readBytes())
        // The stored download redraws the row: the list now shows it in a picture cell.
        waitFor { ChatRun.find(chat.listView) { it is PictureProtocol } != null }

        val adapter = chat.messagesAdapter!!
        // The cell is built once and kept, so Picasso loads into this same preview while the clock
        // is advanced.
        val cell = ChatRun.cell(chat, adapter.getMessagePosition(message().id)) as BaseChatCellProtocol
        // Picasso hands the picture over after its 200 ms batching delay, which runs on the looper clock.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); ((cell as PictureProtocol).previewView.drawable as? BitmapDrawable)?.bitmap != null }
        cell.mainContainer.performClick()
        // Tapping the picture must start the preview with its local path. Building that screen
        // checks that it opens with the path.
        val preview = shadowOf(chat).nextStartedActivity
        assertEquals(message().resources[0]!!.localUrl, preview.getStringExtra(PreviewFileActivity.FILE_KEY))
        Robolectric.buildActivity(PreviewFileActivity::class.java, preview).setup()

        val txt = run.bob.upload("notes.txt", "notes".toByteArray())
        run.bob.call("message", "send", """{"sourceID":$sourceId,"type":"simple","content":"","resources":[$txt]}""")
        // Re-queried on each call, since the message and its resource change as they are echoed
        // and downloaded.
        val notes = { MessagesRealm.instance.getMessages(sourceId).firstOrNull { it.resources.firstOrNull()?.originalName == "notes.txt" } }
        val tapNotes = {
            (ChatRun.cell(chat, adapter.getMessagePosition(notes()!!.id)) as FileCellProtocol).fileAttachmentView.leftViewContainer
                .performClick()
        }
        waitFor { notes() != null }
        // A touch that the list takes for a scroll (down, then cancel) starts no download.
        val left = (ChatRun.cell(chat, adapter.getMessagePosition(notes()!!.id)) as FileCellProtocol).fileAttachmentView.leftViewContainer
        // A press then a cancel, 39 px lower, the way the list takes a touch for a scroll.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        left.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_CANCEL, 1f, 40f, 0))
        // About half a second of idling and sleeps gives any wrongly started download time to
        // store its file.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(notes()!!.resources[0]!!.localUrl.isNullOrEmpty())
        // The first tap downloads the file. The second, on the downloaded file, must start a share
        // chooser whose inner intent carries one provider uri.
        tapNotes()
        waitFor { !notes()!!.resources[0]!!.localUrl.isNullOrEmpty() }
        assertEquals("notes", File(notes()!!.resources[0]!!.localUrl!!).readText())
        tapNotes()
        val share = shadowOf(chat).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals("content://${chat.packageName}.provider", "${uri.scheme}://${uri.authority}")
    }

    @Test
    fun aFailedDownloadDeletesItsPartialFileAndOnlyTheNewestTenDownloadsAreKept() {
        val partial = file("partial.bin", "half")
        // The assertion right after post expects the partial file to be gone once post returns.
        EventBus.getDefault().post(DownloadCompleteEvent("1", 40, partial))
        assertFalse(partial.exists())

        // The 2 ms sleeps keep the entries' times apart. Keeping the newest 10 of 11 removes only
        // d1, giving [false, true × 10].
        val downloads = (1..11).map { file("d$it.bin", "x").also { f -> DownloadEntryRealm.addEntry(f.absolutePath); Thread.sleep(2) } }
        FilesUtility().clearDownloadsExceptLatest(10)
        assertEquals(listOf(false) + List(10) { true }, downloads.map { it.exists() })
    }
}
