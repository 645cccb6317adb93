/*
 * View id slots for an incoming-call notification, each starting at -1.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

object LayoutIDs {
    var icn_tv_caller_name = -1
    var icn_btn_answer = -1
    var icn_btn_end_and_accept = -1
    var icn_btn_decline = -1
    var icn_btn_hold_and_accept = -1
    var icn_btn_end_held_and_accept = -1
    var icn_tv_call_type = -1
}
