package com.jalnovex.commonappcomponents.main_classes.api.response_entities.upgrades

/**
 * One price of an upgrade; its id is what an upgrade order names as the price.
 */
class Pricing {
    var id: String? = null
    var period: String? = null
    var price: String? = null
    var currency: String? = null
}
