/*
 * Carries a single learn more link string, empty until one is assigned.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities

class GetLearnMoreLinkData {
    var learn_more_link = ""
}
