package com.jalnovex.commonappcomponents.main_classes.api.response_entities

class GetLearnMoreLinkResponse : BaseMainServerResponse() {
    var data = GetLearnMoreLinkData()
}
