/*
 * Sends a settings update for one extension, with the password SHA1-hashed and only the non-null
 * optional fields put into the body. After success, the display name and phone number that were
 * sent are copied into UserStore. Local state therefore changes only when the server accepts the
 * update.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class SetSettingsTask(
    taskCallback: TaskCallback?,
    extensionId: String,
    password: String,
    var mDisplayName: String?,
    var mReceiveCalls: Boolean?,
    var mPhoneNumber: String?,
    var mBypassMedia: Boolean?,
    var mValidationCode: String? = null,
    var dynamicCid: Boolean? = null,
    var callerIdNumber: String? = null
) : BaseUrlEncodedBodyTask(taskCallback, HashMap<String, String>().apply {
    put("extension_id", extensionId)
    put("password", SHA1.sha1(password))
    mDisplayName?.let { put("cid_name", it) }
    /**
     * The values are inverted: receiving calls is sent as status "0", and not receiving as "1".
     */
    mReceiveCalls?.let { put("status", if (it) "0" else "1") }
    /**
     * Plus signs are stripped from the contact before sending, but UserStore later stores the
     * value with its plus kept.
     */
    mPhoneNumber?.let { put("contact", it.replace("+", "")) }
    mBypassMedia?.let { put("bypass_media", it.toString()) }
    mValidationCode?.let { put("code", it) }
    dynamicCid?.let { put("dynamic_cid", it.toString()) }
    callerIdNumber?.let { put("caller_id_number", it) }
}, BaseMainServerResponse::class.java) {
    override fun getUrl(): String {
        return ApiPaths.instance.setSettings
    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        if (mDisplayName != null) {
            UserStore.instance.displayName = mDisplayName ?: ""
        }
        mPhoneNumber?.let {
            UserStore.instance.ownNumber = it
        }
    }
}
