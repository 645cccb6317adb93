/*
 * Robolectric tests of PhoneFormatter and PhoneNumberUtils: one number formatted with its region,
 * one number without a region that does not parse, and the stripping of formatting characters.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneFormatterTest {

    private val formatter = PhoneFormatter.getPhoneFormatter()

    @Test
    fun aNumberWithItsRegionGetsItsInternationalAndE164Forms() {
        val info = formatter.getNumberInfo("2025550123", "US")
        assertEquals("+1 202-555-0123", info.mFormattedPhone)
        assertEquals("+12025550123", info.mE164Number)
        assertEquals("US", info.mCountryCode)
    }

    @Test
    fun aNumberThatDoesNotParseIsInvalidAndKeptAsItCame() {
        assertFalse(formatter.isNumberValid(null, "5550123"))
        assertNull(formatter.getPhoneString(null, "5550123"))
        // With no region the unparsable number comes back unchanged, while the two calls above
        // give false and null.
        assertEquals("5550123", formatter.format_E164("5550123", null))
    }

    @Test
    fun onlyThePlusAndDigitsAreKept() {
        // Spaces, parentheses and hyphens are dropped.
        assertEquals("+12025550123", PhoneNumberUtils.removeRedundantCharacters("+1 (202) 555-0123"))
    }
}
