/*
 * Holds the available replenish amount choices as strings under enums.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

class ReplenishAmounts {
    var enums: Array<String>? = null
}
