/*
 * Carries the three badge counters: missed calls, unread messages and unread voicemail.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class BadjesChangeEvent(var mMissedCalls: Int, var mUnreadMessages: Int, var mUnreadVoicemail: Int)
