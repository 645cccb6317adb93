/*
 * Carries external login values as an array of Long IDs, without JSON decoding.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class UserSearchParams(var externalLogin: Array<Long>)
