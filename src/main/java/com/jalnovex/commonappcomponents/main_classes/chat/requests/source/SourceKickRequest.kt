/*
 * Kicks a target user out of a source by sending both ids under "kick", then drops that user from
 * the local source once a SourceIdTargetIdParams result arrives.
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.SourceIdTargetIdParams
import com.jalnovex.commonappcomponents.main_classes.realm.SourcesRealm

class SourceKickRequest(private val mSourceId:Long,
                        private val mTargetId:Long): BaseSourceRequest() {

    override fun getActionForIndex(index: Int): String? {
        return "kick"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return SourceIdTargetIdParams(mSourceId, mTargetId)
    }

    override fun handleResultInternally(params: Any?) {
        (params as? SourceIdTargetIdParams)?.let {
            // The local removal uses the ids the request was built with, not the ones inside the
            // returned params.
            SourcesRealm.instance.removeUserFromSource(mSourceId, mTargetId)
        }
    }
}
