/*
 * Carries a single avatar ID as a Long.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class AvatarIdParams(var avatarID: Long)
