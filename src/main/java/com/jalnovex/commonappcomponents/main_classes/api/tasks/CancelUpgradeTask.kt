/*
 * Cancels a service upgrade with a url-encoded POST to the cancel-upgrade template, filled with
 * the given company domain. Unlike CancelAddonTask, it takes its credentials from the arguments
 * and sends them as service login, hashed service password, extension id, and service id taken
 * from addonId.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class CancelUpgradeTask(taskCallback: BaseTask.TaskCallback?,
                        extensionId: String,
                        sipUser: String,
                        sipPassword: String,
                        addonId: String,
                        companyDomain: String?) : BaseGenericHostTask(taskCallback,
        run {
            val params: MutableMap<String, String> = HashMap<String, String>()

            params["service_login"] = sipUser
            /**
             * Only the SHA1.sha1 result is sent, not the plain SIP password.
             */
            val encodedPassword = SHA1.sha1(sipPassword)
            params["service_password"] = encodedPassword
            params["extension_id"] = extensionId
            params["service_id"] = addonId

            params
        },
        BaseMainServerResponse::class.java,
        companyDomain!!,
        ApiPaths.instance.cancelServiceUpgrade) {

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {

    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }
}
