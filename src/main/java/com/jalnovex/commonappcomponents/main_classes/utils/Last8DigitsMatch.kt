/*
 * Compares two phone numbers by how many trailing characters they share and returns a Match that
 * records that count and whether the numbers are identical. The phone book number is stored as
 * both number and matchedNumber.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import android.text.TextUtils
import com.jalnovex.commonappcomponents.main_classes.model.ContactsBookItem
import kotlin.math.min

class Last8DigitsMatch {

    class Match(val number: String, var last8DigitsMatch: Int = 0) {
        val satisfyingMatchLength = 8
        var matchedNumber: String? = null
        var contact: ContactsBookItem? = null
        var isFullMatch = false
    }

    fun getMatchForNumber(number: String, phoneBookNumber: String): Match {
        val match = Match(phoneBookNumber)
        match.matchedNumber = phoneBookNumber
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(phoneBookNumber)) {
            var j = 0
            // The loop can compare at most as many characters as the shorter number has.
            val maxMatchCount = min(number.length, phoneBookNumber.length)
            var i = 0
            // Count how many trailing characters of both numbers coincide
            while (maxMatchCount > 0 && i < maxMatchCount) {
                if (number[number.length - 1 - i] != phoneBookNumber[phoneBookNumber.length - 1 - i]) {
                    break
                }
                j++
                i++
            }
            match.last8DigitsMatch = j
            // A full match needs equal lengths and every character matched. For example, "12345"
            // against "012345" shares 5 trailing characters but is not full. Empty input leaves
            // the count at 0 and isFullMatch false.
            if (number.length == phoneBookNumber.length && match.last8DigitsMatch == number.length) {
                match.isFullMatch = true
            }
        }
        return match
    }
}
