package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse

class CallbackTask2Response : BaseMainServerResponse() {
    var data = CallbackTask2ResponseData()
}
