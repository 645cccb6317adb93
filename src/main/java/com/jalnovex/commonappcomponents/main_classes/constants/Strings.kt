/*
 * Empty object that declares no members and holds no state.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

object Strings
