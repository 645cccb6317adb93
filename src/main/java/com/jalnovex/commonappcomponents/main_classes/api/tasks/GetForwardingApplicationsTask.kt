/*
 * Posts the shared auth params to the forwarding-applications path and replaces default parsing
 * with a manual JSON walk. The walk turns the reply's data object into a map from each key to a
 * list of ForwardingApplication, and each application carries its group key along with its name
 * and number. A reply that cannot be walked parses to null.
 */
package com.jalnovex.commonappcomponents.main_classes.api.tasks

import com.google.gson.Gson
import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.api.ParamsUtils
import com.jalnovex.commonappcomponents.main_classes.api.httpurlconn.NetworkResponse
import com.jalnovex.commonappcomponents.main_classes.api.response_entities.BaseMainServerResponse
import com.jalnovex.commonappcomponents.main_classes.model.ForwardingApplication
import org.json.JSONObject

class GetForwardingApplicationsTask(taskCallback: BaseTask.TaskCallback) : BaseUrlEncodedBodyTask(
        taskCallback, ParamsUtils.authParams, BaseMainServerResponse::class.java
) {
    /**
     * Read once, when the task is built.
     */
    private val url: String = ApiPaths.instance.getForwardingApplications
    private val isNeedToShowGeneralError = true

    override fun getUrl(): String {
        return url
    }

    // Groups the applications of each key of the "data" object into a list under that key.
    override fun parseObject(gson: Gson?, body: String?): Any? {
        return try {
            // A null body becomes an empty string, which JSONObject rejects, so it ends in the
            // catch and yields null.
            val rawData = JSONObject(body ?: "").getJSONObject("data")
            val keys = rawData.keys()
            val data = LinkedHashMap<String, List<ForwardingApplication>>()
            while (keys.hasNext()) {
                val key = keys.next()
                val list = rawData.getJSONArray(key)
                val apps = ArrayList<ForwardingApplication>()
                var j = 0
                val length = list.length()
                // The do-while needs this guard. Without it, an empty array would call
                // getJSONObject(0) and throw, turning the whole result into null instead of an
                // empty list.
                if (length > 0) {
                    do {
                        // getString throws when name or number is missing, so one bad entry makes
                        // the whole parse return null.
                        val appJson = list.getJSONObject(j++)
                        val name = appJson.getString("name") ?: ""
                        val number = appJson.getString("number") ?: ""
                        val app = ForwardingApplication(key, name, number)

                        apps.add(app)
                    } while (j < length);
                }
                // Example: {"data":{"a":[{"name":"N","number":"5"}],"b":[]}} gives a→[(a,N,5)] and
                // b→[], with keys in the order keys() yields them.
                data[key] = apps
            }
            data
        } catch (e: Exception) {
            null
        }
    }

    override fun isNeedToShowGeneralError(): Boolean = isNeedToShowGeneralError

    override fun internalHandleSuccessfulResult(response: NetworkResponse?) {
    }
}
