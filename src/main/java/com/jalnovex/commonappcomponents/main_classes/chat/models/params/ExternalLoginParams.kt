/*
 * Holds a single external login ID as a Long.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params

class ExternalLoginParams(var externalLogin: Long)
