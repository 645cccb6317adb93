/*
 * Holds one process-wide set of mutable integer slots, each starting at -1 and reassignable by any
 * code that can see this object. Nothing here writes another value, so a slot keeps -1 until some
 * caller assigns it, and reads return whatever was last assigned. There is no grouping, validation
 * or change notification, so each slot is read and written on its own.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

/**
 * As a Kotlin object there is exactly one instance, created on first access, so a value assigned
 * to a field is what later reads of that field return until it is reassigned.
 */
object Images {
    /**
     * -1 is the shared default for every field, so reading -1 means the slot has not been
     * assigned, unless a caller stored -1 itself.
     */
    var login_logo = -1
    var  logo_splash = -1
    var  button_backgrounds_selector1 = -1
    var  button_backgrounds_selector2 = -1
    var  checkbox_selector = -1
    var  arrow_violet_left = -1
    var  search2 = -1
    var  trash_icon = -1
    var  person_add = -1
    var  ic_contacts = -1
    var  arrow_white_left = -1
    var  ic_edit = -1
    var  three_dots_white = -1
    var  three_dots = -1
    var  icon_chat_disabled = -1
    var  icon_calls_disabled = -1
    var  icon_other_disabled = -1
    var  dialpad_icon_fab = -1
    var  ic_share = -1
    var  ic_faq = -1
    var  ic_theme = -1
    var  no_photo_placeholder_face = -1
    var  call_icon = -1
    var  ic_plus = -1
    var  backspace_btn_selector = -1
    var  btn_selector_tube_white_in_green = -1
    var  voicemail = -1
    var  call_background = -1
    var  call_background_no_dark_mode = -1
    /**
     * Fields with matching stems, like the enabled and disabled ones below, are separate
     * variables, so setting one leaves the others at -1.
     */
    var  call_transfer_disabled = -1
    var  call_transfer = -1
    var  conf_call_disabled = -1
    var  conf_call = -1
    var  dialpad_icon_disabled = -1
    var  dialpad_icon_enabled = -1
    var  pause_icon_disabled = -1
    var  pause_icon_enabled = -1
    var  pause_icon_crossed = -1
    var  microfon_icon_disabled = -1
    var  microfon_icon_enabled = -1
    var  microfon_icon_crossed = -1
    var  speaker_thumb_enabled = -1
    var  speaker_thumb_disabled = -1
    var  speaker_no_sound = -1
    var  btn_selector_call_transfer = -1
    var  btn_selector_keyboard = -1
    var  conf_call_icon_selector = -1
    var  dark_gray_circle_shape = -1
    var  btn_selector_tube_white_in_red2 = -1
    var  shadow_gradient_black = -1
    var  phone_tube_big_red = -1
    var  phone_tube_big_green = -1
    var  phone_tube_big_white_black_bg = -1
    var  left_arrow_red = -1
    var  right_arrow_green = -1
    var  ic_share_file = -1
    var  ic_send_message = -1
    var  mic_icon = -1
    var  video_icon = -1
    var  lock_icon = -1
    var  back_violet = -1
    var  icon_calls_active = -1
    var  icon_calls_active_black = -1
    var  ic_remove = -1
    var  search_grey = -1
    var  ic_submit_edit = -1
    var  rounded_bg_white = -1
    var  circular = -1
    var  ext_background = -1
    var  ic_xbutton = -1
    var  play_icon = -1
    var  pause_icon = -1
    var  down_arrow = -1
    var  message_unread_icon = -1
    var  message_sent_icon = -1
    var  message_read_icon = -1
    var  call_transfer_list_item_icon = -1
    var  ic_conf_call = -1
    var  up_arrow = -1
    var  icon_incoming = -1
    var  icon_outgoing = -1
    var  status_bar_icon = -1
    var  btn_accept_call_notification = -1
    var  btn_decline_call_notification = -1
    var  ic_bluetooth = -1
    var  chat_icon_fab = -1
    var  ic_rec = -1
    var  local_numbers_icon = -1
    var  ic_voicemail = -1
    var  icon_exit = -1
    var  ic_qr_code = -1
    var  button_white_rounded_selector = -1
    var  icon_support = -1
    var  icon_anon = -1
    /**
     * The same holds for these eight paired entries, each of which must be assigned separately.
     */
    var  ic_money_black = -1
    var  ic_minutes_black = -1
    var  ic_sms_black = -1
    var  ic_data_black = -1
    var  ic_money_main = -1
    var  ic_minutes_main = -1
    var  ic_sms_main = -1
    var  ic_data_main = -1
    var  ic_chat = -1
    /**
     * The last field follows the same rule as all the others: it is a mutable Int that defaults to
     * -1.
     */
    var  rounded_border = -1
}
