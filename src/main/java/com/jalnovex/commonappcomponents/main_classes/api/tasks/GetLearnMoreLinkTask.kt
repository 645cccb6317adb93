/*
 * Fetches the learn-more link with the extension id, hashed SIP password, SIP login and language
 * as params. It always uses the company domain held in UserStore when the task is constructed. On
 * success it writes the link into UserStore, so readers of UserStore.instance.learnMoreLink see it
 * once the task completes. Failures are kept off the general error display.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.GetLearnMoreLinkResponse
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1
import com.jalnovex.commonappcomponents.main_classes.utils.Utils

class GetLearnMoreLinkTask(
    taskCallback: BaseTask.TaskCallback?,
    extensionId: String,
    sipPassword: String,
    sipUser: String,
) : BaseGenericHostTask(
    taskCallback,
    createParams(extensionId, sipPassword, sipUser),
    GetLearnMoreLinkResponse::class.java,
    UserStore.instance.companyDomain,
    ApiPaths.instance.getLearnMoreLink) {

    override fun isNeedToShowGeneralError(): Boolean = false

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
        // A null response leaves the stored link unchanged.
        if (response == null) {
            return
        }
        val result = response.parsedEntity
        // Any other parsed type is ignored, so a failed parse also leaves the stored link as it
        // was.
        if (result is GetLearnMoreLinkResponse) {
            // A null link is stored as an empty string, so this path never stores null.
            UserStore.instance.learnMoreLink = result.data.learn_more_link ?: ""
        }
    }

    companion object {
        private fun createParams(
            extensionId: String,
            sipPassword: String,
            sipUser: String,
        ): Map<String, String> {
            // These entries are request params; language is read from Utils.languageExtended
            // when the task is built. HashMap keeps no set order.
            val headers: MutableMap<String, String> = HashMap<String, String>()
            headers["extension_id"] = extensionId
            val passwordSha1: String = SHA1.sha1(sipPassword)
            headers["password"] = passwordSha1
            headers["login"] = sipUser
            headers["language"] = Utils.languageExtended
            return headers
        }
    }
}
