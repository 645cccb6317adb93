/*
 * Sends an extension id and a SHA-1 digest of its password as a URL-encoded body to the balance
 * path, then saves the returned figures on the shared UserStore. The companion prepareParams
 * builds the body map before the base task is constructed. After success,
 * internalHandleSuccessfulResult reads the parsed BalanceResponseEntity, rounds the money figures
 * to two places and writes them as strings. Nothing is stored when the parsed entity is of another
 * type or has no data block.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class CheckBalanceTask(taskCallback: TaskCallback?, extensionId: Long, password: String) : BaseUrlEncodedBodyTask(taskCallback, prepareParams(extensionId, password), BalanceResponseEntity::class.java) {
    /**
     * The base task parses the response body into this type, because the class is passed to it in
     * the constructor.
     */
    class BalanceResponseEntity : BaseMainServerResponse() {
        var data: BalanceData? = null
    }

    class BalanceData {
        var balance: String? = null
        // SMS plan
        var sms_plan: String? = null

        var plan: String? = null
        var data: String? = null
    }

    override fun getUrl(): String {
        return ApiPaths.instance.balance
    }

    override fun internalHandleSuccessfulResult(networkResponse: NetworkResponse?) {
        val responseEntity = networkResponse!!.parsedEntity
        if (responseEntity is BalanceResponseEntity) {
            if (responseEntity.data != null) {
                val dataEntity = responseEntity.data!!
                val balance = dataEntity.balance
                val plan = dataEntity.plan
                val smsPlan = dataEntity.sms_plan
                // Missing data usage falls back to the text "0 B", so the stored value is never
                // null.
                val mobileData = dataEntity.data ?: "0 B"
                val balanceNumber = balance!!.toDouble()
                val planNumber = plan!!.toDouble()
                val smsPlanNumber = smsPlan?.toDouble() ?: 0.0
                // The stored strings are the toString of the values rounded by Utils.roundDouble,
                // not the raw server text.
                val roundedNumber = Utils.roundDouble(balanceNumber, 2)
                val roundedPlanNumber = Utils.roundDouble(planNumber, 2)
                val roundedSmsPlanNumber = Utils.roundDouble(smsPlanNumber, 2)
                val userStore = UserStore.instance
                userStore.lastCheckedBalance = roundedNumber.toString()
                userStore.lastCheckedPlan = roundedPlanNumber.toString()
                userStore.lastCheckedSmsPlan = roundedSmsPlanNumber.toString()
                userStore.lastCheckedMobileData = mobileData
            }
        }
    }

    /**
     * Returns false, so the base task is told not to show its general error for this request.
     */
    override fun isNeedToShowGeneralError(): Boolean {
        return false
    }

    companion object {
        /**
         * Builds the two-entry body. The password goes into the map only as its SHA-1 hash from
         * SHA1.sha1.
         */
        private fun prepareParams(extensionId: Long, password: String): Map<String, String> {
            val params: MutableMap<String, String> = HashMap()
            params["extension_id"] = extensionId.toString()
            val shaedPwd = SHA1.sha1(password)
            params["password"] = shaedPwd
            return params
        }
    }
}
