package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse

class GetPasswordResult : BaseMainServerResponse() {
    var data: GetPasswordData? = null
}
