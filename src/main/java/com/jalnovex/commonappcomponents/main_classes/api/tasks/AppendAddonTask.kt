/*
 * Appends an addon to an extension through BaseGenericHostTask, posting to the given url on
 * companyDomain. The body carries the extension, addon, price and addon group ids, plus the
 * service login and its SHA1-hashed password. The reply is parsed as BaseMainServerResponse,
 * nothing is done locally on success, and failures show the general error.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class AppendAddonTask(taskCallback: BaseTask.TaskCallback?, sipUser: String, sipPassword: String, extensionId: Long,
                               priceId: String, addonId: String, addonGroupId: String,
                               companyDomain: String, url: String
    ) : BaseGenericHostTask(taskCallback,
        mapOf(
            "extension_id" to "$extensionId",
            "addon_id" to addonId,
            "price_id" to priceId,
            "service_login" to sipUser,
            "service_password" to SHA1.sha1(sipPassword),
            "addon_group_id" to addonGroupId
        ), BaseMainServerResponse::class.java, companyDomain, url) {

    override fun isNeedToShowGeneralError(): Boolean = true

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) = Unit
}
