/*
 * Holds two mutable style resource ids, both -1 until assigned elsewhere.
 */
package com.jalnovex.commonappcomponents.main_classes.constants

object Styles {
    var newDialog: Int = -1
    var appTheme: Int = -1
}
