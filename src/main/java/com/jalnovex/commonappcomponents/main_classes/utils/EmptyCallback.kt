/*
 * A callback with no parameters; as a fun interface, a lambda can implement it.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

fun interface EmptyCallback {
    fun call()
}
