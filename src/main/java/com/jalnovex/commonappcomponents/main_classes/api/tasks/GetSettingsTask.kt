/*
 * Fetches the account settings for an extension and copies them into the shared UserStore
 * singleton. The companion builds the form parameters and hashes the password with SHA1 before the
 * base task posts them. When the reply parses as GetSettigsResponseEntity, the success handler
 * maps each server field onto a UserStore property and fills in defaults for absent values. It
 * passes a bypass-media change to the SIP library only when the new value differs from the stored
 * one.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.calls.CallsService
import com.jalnovex.commonappcomponents.main_classes.constants.Constants
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class GetSettingsTask(taskCallback: TaskCallback?, extensionId: String, password: String) : BaseUrlEncodedBodyTask(taskCallback, getParams(extensionId, password), GetSettigsResponseEntity::class.java) {

    override fun getUrl(): String = ApiPaths.instance.getSettings

    class GetSettigsResponseEntity : BaseMainServerResponse() {
        var data: GetSettingsResponseData? = null
    }

    class GetSettingsResponseData {
        var display_name: String? = null
        var currency: String? = null
        var contact: String? = null
        var status: String? = null
        var payments: Boolean? = null
        var allow_spy: Boolean? = null
        var allow_whisper: Boolean? = null
        var allow_intercept: Boolean? = null
        var dynamic_cid: Boolean? = null
        var caller_id_number: String? = null
        var bypass_media: Boolean? = null
    }

    override fun isNeedToShowGeneralError(): Boolean = false

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        val entity = response!!.parsedEntity

        // Any other parsed type, including null, ends handling without touching the store.
        if (entity !is GetSettigsResponseEntity) return

        val data = entity.data
        if (data != null) {
            val userStore = UserStore.instance

            userStore.displayName = data.display_name ?: ""

            // The server reports "ALL" for credit-based accounts
            val currency = data.currency
            // For example, "ALL" is stored as "CRD" and "USD" stays "USD", while a null or empty
            // currency clears it to an empty string.
            if (!currency.isNullOrEmpty())
                userStore.currency = when (currency) {
                    "ALL" -> "CRD"
                    else -> currency ?: ""
                }
            else
                userStore.currency = ""

            if (!data.contact.isNullOrEmpty())
                // A contact of "123" becomes "+123", and a missing or empty contact clears the
                // number to null.
                userStore.ownNumber = String.format("+%s", data.contact)
            else
                userStore.ownNumber = null

            // Status "0" means calls are received and any other non-empty value turns receiving
            // off. A missing status keeps the previous setting.
            if (!data.status.isNullOrEmpty())
                userStore.receiveCalls = "0" == data.status

            // Payments keep their old value when the server omits the field.
            if (data.payments != null)
                userStore.paymentsAllowed = data.payments!!

            userStore.spyAllowed = data.allow_spy ?: false
            userStore.whisperAllowed = data.allow_whisper ?: false
            userStore.interceptAllowed = data.allow_intercept ?: false
            // Unlike the other flags, dynamic caller id defaults to true when absent.
            userStore.dynamicCid = data.dynamic_cid ?: true
            userStore.callerIdNumber = data.caller_id_number ?: ""

            val bypassMedia = data.bypass_media ?: false
            // Comparing first skips the SIP call when nothing changed. If sipLib is null, only the
            // store is updated.
            if (bypassMedia != userStore.bypassMedia) {
                userStore.bypassMedia = bypassMedia
                CallsService.sipLib?.setBypassMedia(bypassMedia)
            }
        }
    }

    companion object {
        private fun getParams(extensionId: String, password: String): Map<String, String?> {
            val params = LinkedHashMap<String, String?>()
            params["extension_id"] = extensionId
            params["password"] = SHA1.sha1(password)
            params["version"] = Constants.versionString
            params["os"] = "Android"
            return params
        }
    }
}
