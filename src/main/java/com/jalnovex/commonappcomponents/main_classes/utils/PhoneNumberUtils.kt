/*
 * Strips a phone number down to its plus signs and digits, so "+1 (555) 010-9999" becomes
 * "+15550109999". Empty input returns an empty string, and Character.isDigit also keeps non-ASCII
 * digits.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

object PhoneNumberUtils {
    fun removeRedundantCharacters(phoneNumber: String): String {
        val sb = StringBuilder()
        var c: Char
        val size = phoneNumber.length
        var i = 0
        if (size > 0) {
            while (i < size) {
                c = phoneNumber[i]
                if (c == '+' || Character.isDigit(c)) {
                    sb.append(c)
                }
                i++
            }
        }
        return sb.toString()
    }
}
