/*
 * Fetches info for one source by id and, when the result is a SourceInfoParams, saves it against
 * that id in the local sources store.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.SourceInfoParams
import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdParams
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm

class SourceInfoRequest(private val sourceId: Long): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "info"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return SourceIdParams(sourceId)
    }

    /**
     * Any other result type, including null, is ignored by the safe cast.
     */
    override fun handleResultInternally(params: Any?) {
        (params as? SourceInfoParams)?.let {
            SourcesRealm.instance.updateSourceInfo(sourceId, it)
        }
    }
}
