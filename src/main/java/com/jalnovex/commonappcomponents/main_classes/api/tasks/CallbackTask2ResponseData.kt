/*
 * Holds the order group and service ids, each empty until set.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

class CallbackTask2ResponseData {
    var order_group_id = ""
    var order_service_id = ""

}
