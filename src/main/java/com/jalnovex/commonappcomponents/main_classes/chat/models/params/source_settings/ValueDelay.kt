/*
 * Holds one private Int delay value.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.models.params.source_settings

class ValueDelay(private val delay: Int)
