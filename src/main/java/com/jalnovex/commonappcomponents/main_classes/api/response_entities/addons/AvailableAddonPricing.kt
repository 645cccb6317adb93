/*
 * One price option for an add-on: currency, period, recurring price, price id and one-time setup
 * fee, with numbers defaulting to 0.
 */
package com.jalnovex.commonappcomponents.main_classes.api.response_entities.addons

import com.google.gson.annotations.SerializedName

class AvailableAddonPricing {
    var currency: String? = null
    var period: String? = null
    var price = 0f

    @SerializedName("price_id")
    var priceId: Long = 0

    @SerializedName("setup_fee")
    var setupFee = 0f
}
