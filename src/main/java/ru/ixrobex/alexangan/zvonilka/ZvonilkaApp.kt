/*
 * Runs once per process, before any activity starts. It points the shared code's global slots (C,
 * Constants, ApiPaths and the resource slot objects) at this app, then calls AppImpl.onAppCreated.
 * Every server and key setting passes through setting(), which prefers a JVM system property of
 * the same name over the bundled resource. Order matters: the context and handler go first because
 * shared helpers read C.appContext lazily, and the shared start-up goes last so that it finds
 * every slot already filled.
 */
package ru.ixrobex.alexangan.zvonilka

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.jalnovex.callsapp.BuildConfig
import com.jalnovex.callsapp.R
import com.jalnovex.commonappcomponents.main_classes.AppImpl
import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.constants.Anims
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.constants.Colors
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.constants.Images
import com.jalnovex.commonappcomponents.main_classes.constants.LayoutIDs
import com.jalnovex.commonappcomponents.main_classes.constants.Layouts
import com.jalnovex.commonappcomponents.main_classes.constants.Raws
import com.jalnovex.commonappcomponents.main_classes.constants.Styles
import com.jalnovex.commonappcomponents.main_classes.managers.MissedCallNotificationManager
import com.jalnovex.commonappcomponents.main_classes.ui.activities.SelectLoginTypeActivity

/**
 * The app's Application: fills the shared part's settings and resource slots from this app, then
 * starts the shared part (AppImpl). The server settings come from res/values/settings.xml; a system
 * property of the same name overrides each (runs and tests point them at the local stand-ins).
 */
class ZvonilkaApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, because AndroidUtils.dpToPx with a null context,
        // EncryptionHelper, EncryptionHelper32, ValidatePhoneStateManager and XiaomiUtilities all
        // read C.appContext.
        C.appContext = this
        // Bound to the main looper, so work posted to C.appHandler from any thread runs on the UI
        // thread.
        C.appHandler = Handler(Looper.getMainLooper())
        // Only stored here; nothing in this method starts it.
        C.firstActivityIntent = Intent(this, SelectLoginTypeActivity::class.java)

        Constants.isDebug = BuildConfig.DEBUG
        Constants.appName = getString(R.string.app_name)
        Constants.versionString = BuildConfig.VERSION_NAME
        // Built from values assigned just above, so appName must be set first. The form is
        // name/versionName (versionCode; Android release).
        Constants.userAgent = "${Constants.appName}/${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE}; Android ${Build.VERSION.RELEASE})"
        Constants.loginScheme = setting("login_scheme", R.string.login_scheme)
        // This is the key string that AES.decrypt hashes for login links and QR codes, and a
        // system property can replace it like any other setting.
        Constants.configDecrKey = setting("config_decr_key", R.string.config_decr_key)
        // The three links are built by plain concatenation, so website_url must end with a slash.
        // Without the slash, "download" is glued onto the last path segment.
        val website = setting("website_url", R.string.website_url)
        Constants.websiteUrl = website
        Constants.appLinkDownload = website + "download"
        Constants.privacyPolictyUrl = website + "privacy"
        Constants.learnMoreUrl = website + "learn-more"
        Constants.supportEmail = setting("support_email", R.string.support_email)
        // Switched on unconditionally rather than read through setting().
        Constants.videoCalls = true

        // The arguments are positional: domain, chat socket URL, SIP server, SIP port, local SIP
        // port. The two ports come back from setting() as text and toInt converts them. A system
        // property override that is not a whole number makes toInt throw, and onCreate fails.
        ApiPaths.instance = ApiPaths(
            setting("server_domain", R.string.server_domain),
            setting("chat_socket_url", R.string.chat_socket_url),
            setting("sip_server", R.string.sip_server),
            setting("sip_port", R.integer.sip_port).toInt(),
            setting("local_sip_port", R.integer.local_sip_port).toInt()
        )

        // Must run before any view is built, because views read the slots in their constructors.
        // OneChatView, for example, reads Images.down_arrow, Images.lock_icon and Colors.white1.
        setResourceSlots()
        // The getter builds a new intent each time it is read. FLAG_ACTIVITY_NEW_TASK is needed
        // because an activity started from a non-activity context, such as this Application, has
        // no task to join.
        MissedCallNotificationManager.startActivityIntentProvider = object : MissedCallNotificationManager.StartActivityIntentProvider {
            override val startActivityIntent: Intent
                get() = Intent(this@ZvonilkaApp, StartActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // The last step passes the Bugfender key (overridable like any setting) and the debug flag
        // to the shared start-up, which runs with every slot above already set.
        AppImpl.onAppCreated(setting("bugfender_key", R.string.bugfender_key), BuildConfig.DEBUG)
    }

    /**
     * System.getProperty returns null when the name is not set, and then the resource is used.
     * getString cannot read an integer resource, hence the type check. For example, with no
     * property and an integer resource of 5060, getResourceTypeName gives "integer", getInteger
     * gives 5060, and the result is "5060".
     */
    private fun setting(name: String, resId: Int): String = System.getProperty(name)
        ?: if (resources.getResourceTypeName(resId) == "integer") resources.getInteger(resId).toString() else getString(resId)

    /**
     * Copies this app's generated R ids into the shared code's slot objects, so the shared code
     * can load this app's drawables, colors, animations and layouts without referring to its R
     * class.
     */
    private fun setResourceSlots() {
        Images.login_logo = R.drawable.login_logo
        Images.logo_splash = R.drawable.logo_splash
        Images.button_backgrounds_selector1 = R.drawable.button_backgrounds_selector1
        Images.button_backgrounds_selector2 = R.drawable.button_backgrounds_selector2
        Images.checkbox_selector = R.drawable.checkbox_selector
        Images.arrow_violet_left = R.drawable.arrow_violet_left
        Images.search2 = R.drawable.search2
        Images.trash_icon = R.drawable.trash_icon
        Images.person_add = R.drawable.person_add
        Images.ic_contacts = R.drawable.ic_contacts
        Images.arrow_white_left = R.drawable.arrow_white_left
        Images.ic_edit = R.drawable.ic_edit
        Images.three_dots_white = R.drawable.three_dots_white
        Images.three_dots = R.drawable.three_dots
        Images.icon_chat_disabled = R.drawable.icon_chat_disabled
        Images.icon_calls_disabled = R.drawable.icon_calls_disabled
        Images.icon_other_disabled = R.drawable.icon_other_disabled
        Images.dialpad_icon_fab = R.drawable.dialpad_icon_fab
        Images.ic_share = R.drawable.ic_share
        Images.ic_faq = R.drawable.ic_faq
        Images.ic_theme = R.drawable.ic_theme
        Images.no_photo_placeholder_face = R.drawable.no_photo_placeholder_face
        Images.call_icon = R.drawable.call_icon
        Images.ic_plus = R.drawable.ic_plus
        Images.backspace_btn_selector = R.drawable.backspace_btn_selector
        Images.btn_selector_tube_white_in_green = R.drawable.btn_selector_tube_white_in_green
        Images.voicemail = R.drawable.voicemail
        Images.call_background = R.drawable.call_background
        Images.call_background_no_dark_mode = R.drawable.call_background_no_dark_mode
        Images.call_transfer_disabled = R.drawable.call_transfer_disabled
        Images.call_transfer = R.drawable.call_transfer
        Images.conf_call_disabled = R.drawable.conf_call_disabled
        Images.conf_call = R.drawable.conf_call
        Images.dialpad_icon_disabled = R.drawable.dialpad_icon_disabled
        Images.dialpad_icon_enabled = R.drawable.dialpad_icon_enabled
        Images.pause_icon_disabled = R.drawable.pause_icon_disabled
        Images.pause_icon_enabled = R.drawable.pause_icon_enabled
        Images.pause_icon_crossed = R.drawable.pause_icon_crossed
        Images.microfon_icon_disabled = R.drawable.microfon_icon_disabled
        Images.microfon_icon_enabled = R.drawable.microfon_icon_enabled
        Images.microfon_icon_crossed = R.drawable.microfon_icon_crossed
        Images.speaker_thumb_enabled = R.drawable.speaker_thumb_enabled
        Images.speaker_thumb_disabled = R.drawable.speaker_thumb_disabled
        Images.speaker_no_sound = R.drawable.speaker_no_sound
        Images.btn_selector_call_transfer = R.drawable.btn_selector_call_transfer
        Images.btn_selector_keyboard = R.drawable.btn_selector_keyboard
        Images.conf_call_icon_selector = R.drawable.conf_call_icon_selector
        Images.dark_gray_circle_shape = R.drawable.dark_gray_circle_shape
        Images.btn_selector_tube_white_in_red2 = R.drawable.btn_selector_tube_white_in_red2
        Images.shadow_gradient_black = R.drawable.shadow_gradient_black
        Images.phone_tube_big_red = R.drawable.phone_tube_big_red
        Images.phone_tube_big_green = R.drawable.phone_tube_big_green
        Images.phone_tube_big_white_black_bg = R.drawable.phone_tube_big_white_black_bg
        Images.left_arrow_red = R.drawable.left_arrow_red
        Images.right_arrow_green = R.drawable.right_arrow_green
        Images.ic_share_file = R.drawable.ic_share_file
        Images.ic_send_message = R.drawable.ic_send_message
        Images.mic_icon = R.drawable.mic_icon
        Images.video_icon = R.drawable.video_icon
        // OneChatView reads this slot for the recording lock icon.
        Images.lock_icon = R.drawable.lock_icon
        Images.back_violet = R.drawable.back_violet
        Images.icon_calls_active = R.drawable.icon_calls_active
        Images.icon_calls_active_black = R.drawable.icon_calls_active_black
        Images.ic_remove = R.drawable.ic_remove
        Images.search_grey = R.drawable.search_grey
        Images.ic_submit_edit = R.drawable.ic_submit_edit
        Images.rounded_bg_white = R.drawable.rounded_bg_white
        Images.circular = R.drawable.circular
        Images.ext_background = R.drawable.ext_background
        Images.ic_xbutton = R.drawable.ic_xbutton
        Images.play_icon = R.drawable.play_icon
        Images.pause_icon = R.drawable.pause_icon
        // OneChatView reads this slot for its scroll-down button.
        Images.down_arrow = R.drawable.down_arrow
        Images.message_unread_icon = R.drawable.message_unread_icon
        Images.message_sent_icon = R.drawable.message_sent_icon
        Images.message_read_icon = R.drawable.message_read_icon
        Images.call_transfer_list_item_icon = R.drawable.call_transfer_list_item_icon
        Images.ic_conf_call = R.drawable.ic_conf_call
        Images.up_arrow = R.drawable.up_arrow
        Images.icon_incoming = R.drawable.icon_incoming
        Images.icon_outgoing = R.drawable.icon_outgoing
        Images.status_bar_icon = R.drawable.status_bar_icon
        Images.btn_accept_call_notification = R.drawable.btn_accept_call_notification
        Images.btn_decline_call_notification = R.drawable.btn_decline_call_notification
        Images.ic_bluetooth = R.drawable.ic_bluetooth
        Images.chat_icon_fab = R.drawable.chat_icon_fab
        Images.ic_rec = R.drawable.ic_rec
        Images.local_numbers_icon = R.drawable.local_numbers_icon
        Images.ic_voicemail = R.drawable.ic_voicemail
        Images.icon_exit = R.drawable.icon_exit
        Images.ic_qr_code = R.drawable.ic_qr_code
        Images.button_white_rounded_selector = R.drawable.button_white_rounded_selector
        Images.icon_support = R.drawable.icon_support
        Images.icon_anon = R.drawable.icon_anon
        Images.ic_money_black = R.drawable.ic_money_black
        Images.ic_minutes_black = R.drawable.ic_minutes_black
        Images.ic_sms_black = R.drawable.ic_sms_black
        Images.ic_data_black = R.drawable.ic_data_black
        Images.ic_money_main = R.drawable.ic_money_main
        Images.ic_minutes_main = R.drawable.ic_minutes_main
        Images.ic_sms_main = R.drawable.ic_sms_main
        Images.ic_data_main = R.drawable.ic_data_main
        Images.ic_chat = R.drawable.ic_chat
        Images.rounded_border = R.drawable.rounded_border
        // These slots hold color resource ids, not color values; readers resolve them, as
        // OneChatView does through ContextCompat.getColor.
        Colors.red1 = R.color.red1
        Colors.gray1 = R.color.gray1
        Colors.gray2 = R.color.gray2
        Colors.alphaGray1 = R.color.alphaGray1
        Colors.violet1 = R.color.violet1
        Colors.magenta_dark_color_selector = R.color.magenta_dark_color_selector
        Colors.bottom_navogation_color_selector = R.color.bottom_navogation_color_selector
        Colors.black1 = R.color.black1
        Colors.black2 = R.color.black2
        // OneChatView uses white1 for both its background and the scroll-down button's tint.
        Colors.white1 = R.color.white1
        Colors.white2 = R.color.white2
        Colors.main_with_dark_mode = R.color.main_with_dark_mode
        Colors.main_no_dark_mode = R.color.main_no_dark_mode
        Colors.green1 = R.color.green1
        Colors.blue1 = R.color.blue1
        Colors.orange1 = R.color.orange1
        Colors.violetDarkViolet = R.color.violetDarkViolet
        Colors.grayDarkerGray = R.color.grayDarkerGray
        Colors.grayWhite = R.color.grayWhite
        Colors.whiteBlack1 = R.color.whiteBlack1
        Colors.statusBarColor = R.color.statusBarColor
        Colors.loginButtonTextWhite = R.color.loginButtonTextWhite
        // Animation resource ids, which readers load through AnimationUtils.
        Anims.slide_up = R.anim.slide_up
        Anims.slide_down = R.anim.slide_down
        Anims.slide_right = R.anim.slide_right
        Anims.slide_left = R.anim.slide_left
        Anims.fade_in = R.anim.fade_in
        Anims.fade_out = R.anim.fade_out
        // ViewUtils.shakeView loads this animation to shake a refused field.
        Anims.shake = R.anim.shake
        Raws.chat_incoming_sound = R.raw.chat_incoming_sound
        Raws.silence = R.raw.silence
        // The generated style names are NewDialog and AppTheme, while the slots use camelCase.
        Styles.newDialog = R.style.NewDialog
        Styles.appTheme = R.style.AppTheme
        Layouts.incoming_call_notification1 = R.layout.incoming_call_notification1
        Layouts.incoming_call_notification2 = R.layout.incoming_call_notification2
        Layouts.incoming_call_notification3 = R.layout.incoming_call_notification3
        // View ids from this app's R.id; the shared code sees them only through these LayoutIDs
        // slots.
        LayoutIDs.icn_tv_caller_name = R.id.icn_tv_caller_name
        LayoutIDs.icn_btn_answer = R.id.icn_btn_answer
        LayoutIDs.icn_btn_end_and_accept = R.id.icn_btn_end_and_accept
        LayoutIDs.icn_btn_decline = R.id.icn_btn_decline
        LayoutIDs.icn_btn_hold_and_accept = R.id.icn_btn_hold_and_accept
        LayoutIDs.icn_btn_end_held_and_accept = R.id.icn_btn_end_held_and_accept
        LayoutIDs.icn_tv_call_type = R.id.icn_tv_call_type
    }
}
