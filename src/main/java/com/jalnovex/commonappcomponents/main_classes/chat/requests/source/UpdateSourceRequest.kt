/*
 * Renames a source by sending its id and new name under "updateName".
 */
package com.jalnovex.commonappcomponents.main_classes.chat.requests.source

import com.jalnovex.commonappcomponents.main_classes.chat.models.params.UpdateNameParams

class UpdateSourceRequest(private val mSourceId:Long,
                          private val mNewName:String): BaseSourceRequest() {
    override fun getActionForIndex(index: Int): String? {
        return "updateName"
    }

    override fun getParamsForIndex(index: Int): Any? {
        return UpdateNameParams(mSourceId, mNewName)
    }

    /**
     * This empty override replaces any inherited result handling, so no local name change happens
     * here.
     */
    override fun handleResultInternally(params: Any?) {}
}
