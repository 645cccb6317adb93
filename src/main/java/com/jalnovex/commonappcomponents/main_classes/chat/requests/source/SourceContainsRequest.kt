/*
 * Sends a single "contains" source action whose only parameter is the external login number,
 * wrapped in ExternalLoginParams.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.ExternalLoginParams

class SourceContainsRequest(private val mExternalLogin:Long): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "contains"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return ExternalLoginParams(mExternalLogin)
    }
}
