/*
 * Cancels an add-on with a url-encoded POST to the cancel-addon template, filled with the stored
 * company domain. The credentials come from UserStore: the extension id as text, the SHA1.sha1
 * value of the SIP password, and the SIP user as login. No entity class is given, so a 200 body
 * parses as BaseMainServerResponse, and the success hook does nothing.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.model.UserStore
import com.jalnovex.commonappcomponents.main_classes.utils.SHA1

class CancelAddonTask(taskCallback: BaseTask.TaskCallback,
                      addonId: String) : BaseGenericHostTask(taskCallback,
                                                    run {
                                                        val params = HashMap<String, Any?>()

                                                        /**
                                                         * All values are read when the task is constructed,
                                                         * so a task built before UserStore changes still
                                                         * sends the old values.
                                                         */
                                                        val userStore = UserStore.instance

                                                        params["addon_id"] = addonId
                                                        params["extension_id"] = userStore.extensionId.toString()
                                                        val encodedPassword = SHA1.sha1(userStore.sipPassword)
                                                        params["password"] = encodedPassword
                                                        params["login"] = userStore.sipUser

                                                        params
                                                    },
                                                    null,
                                                    UserStore.instance.companyDomain,
                                                    ApiPaths.instance.cancelAddon) {

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {

    }

    override fun isNeedToShowGeneralError(): Boolean {
        return true
    }
}
