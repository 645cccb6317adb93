/*
 * Builds a ColorStateList from pairs of state sets and colours, keeping the order given.
 */
@file:JvmName("SelectLoginTypeViewKt")

package com.jalnovex.commonappcomponents.main_classes.ui.views.screen_views.select_login_type

import android.content.res.ColorStateList

fun colorStateListOf(vararg mapping: Pair<IntArray, Int>): ColorStateList {
    // Index i of states pairs with index i of colors.
    val (states, colors) = mapping.unzip()
    return ColorStateList(states.toTypedArray(), colors.toIntArray())
}
