/*
 * Lets a component receive the current lowercased search query.
 */
package com.jalnovex.commonappcomponents.main_classes.ui.tools

interface SearchMatchSetter {
    var searchMatch: String?
}
