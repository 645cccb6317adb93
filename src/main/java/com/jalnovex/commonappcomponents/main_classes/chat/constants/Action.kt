/*
 * String constants for action names. The event processors register their handlers in mActions
 * under these values, and BaseChatEventProcessor picks a handler by the "action" field of each
 * incoming data item, so a value here must match that field exactly, case included. One name can
 * serve several event kinds: SEND is registered by both the invite and the message processors,
 * each in its own map.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.constants

object Action {
    const val ACCEPT = "accept"
    const val CHANGE_DEADLINE_TIME = "changeDeadlineTime"
    const val CHANGE_STATUS = "changeStatus"
    const val CLEAN_ALL = "cleanAll"
    const val CONTAINS = "contains"
    const val CREATE = "create"
    const val DELETE = "delete"
    const val DELETE_MULTIPLE = "deleteMultiple"
    const val DENIED = "denied"
    const val EDIT = "edit"
    const val EXCLUDE = "exclude"
    const val EXCLUDE_MULTIPLE = "excludeMultiple"
    const val FIND = "find"
    const val FIRST_USER = "firstUser"
    const val FORWARD = "forward"
    const val INFO = "info"
    const val KICK = "kick"
    const val LEAVE = "leave"
    const val LOGIN = "login"
    const val NEW_MEMBER = "newMember"
    const val ONLINE = "online"
    const val PAGE = "page"
    const val READ = "read"
    const val READERS_AMOUNT = "readersAmount"
    const val REMOVE = "remove"
    const val SEARCH = "search"
    const val SEND = "send"
    const val SET = "set"
    const val SETTINGS = "settings"
    const val UPDATE_AVATAR = "updateAvatar"
    const val UPDATE_DESCRIPTION = "updateDescription"
    const val UPDATE_NAME = "updateName"
    const val USERS_LIST = "usersList"
}
