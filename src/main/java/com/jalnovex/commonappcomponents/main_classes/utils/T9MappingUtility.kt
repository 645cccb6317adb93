package com.jalnovex.commonappcomponents.main_classes.utils

/**
 * Turns a name into the digits one presses on a phone keypad to type it, so the dialer can match
 * contacts by the digits entered. Latin and Cyrillic letters map to their keys, digits stay as
 * they are, anything else is left out.
 */
class T9MappingUtility {
    private val keypad = arrayOf(
        "2" to "abcабвг", "3" to "defдеёжз", "4" to "ghiийкл", "5" to "jklмноп",
        "6" to "mnoрсту", "7" to "pqrsфхцч", "8" to "tuvшщъы", "9" to "wxyzьэюя"
    )
    private val map = HashMap<Char, Char>().apply {
        for ((digit, letters) in keypad) for (c in letters) put(c, digit[0])
    }

    fun calculateT9StringFor(text: String?): String {
        val result = StringBuilder()
        for (c in (text ?: "").lowercase()) {
            if (c in '0'..'9') result.append(c) else map[c]?.let { result.append(it) }
        }
        return result.toString()
    }
}
