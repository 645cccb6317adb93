/*
 * The caller supplies the message, so this one class serves both actions for a number.
 */
package com.jalnovex.commonappcomponents.main_classes.events

class SubscribeUnsubscribeEvent(
    message: String,
    val number: String
): ToServiceEvent(message)
