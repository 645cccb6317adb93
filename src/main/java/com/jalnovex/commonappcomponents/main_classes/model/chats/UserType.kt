/*
 * Kinds of user; User.userType maps its type string onto these.
 */
package com.jalnovex.commonappcomponents.main_classes.model.chats

enum class UserType {
    chat,
    sipIm
}
