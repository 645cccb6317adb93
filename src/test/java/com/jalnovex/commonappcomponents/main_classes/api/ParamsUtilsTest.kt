/*
 * Checks the form fields ParamsUtils.getRuleParams builds for a call-forwarding rule from a map of
 * options to destinations.
 */
package com.jalnovex.commonappcomponents.main_classes.api

import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplicationDestination
import com.jalnovex.commonappcomponents.main_classes.ui.activities.AddForwardingRuleActivity.CallForwardOption
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParamsUtilsTest {

    @Test
    fun ruleParamsFlagEachOptionByItsDestinationAndCoverTheWholeDay() {
        val params = ParamsUtils.getRuleParams(mapOf(
            CallForwardOption.DID to ForwardingApplicationDestination("", "15550109001"),
            CallForwardOption.BUSY to ForwardingApplicationDestination("voicemail", ""),
            CallForwardOption.OFFLINE to ForwardingApplicationDestination()), false)
        // DID takes the destination number. BUSY, which has an application, is flagged 1 with its
        // application and an empty destination. OFFLINE, with empty values, is flagged 0. With
        // false as the second argument, status is 0, and the time window spans 00:00:00 to
        // 23:59:59.
        assertEquals(mapOf("did" to "15550109001", "busy" to "1", "busy_application" to "voicemail", "busy_destination" to "",
            "offline" to "0", "offline_application" to "", "offline_destination" to "", "status" to "0",
            "cid_passthrough" to "1", "timestart" to "00:00:00", "timefinish" to "23:59:59"), params)
        // With no DID option, did is still present as an empty string.
        assertEquals("", ParamsUtils.getRuleParams(emptyMap(), true)["did"])
    }
}
