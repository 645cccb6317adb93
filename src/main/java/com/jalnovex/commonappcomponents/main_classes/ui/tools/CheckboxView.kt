/*
 * Lets callers reach a view's CheckboxHelper without knowing the view's concrete type.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

interface CheckboxView {

    val checkboxHelper: CheckboxHelper

}
