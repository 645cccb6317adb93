/*
 * Wraps several user IDs, with no JSON decoding of its own.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class UserIdArrayParams (var userID: Array<Long>)
