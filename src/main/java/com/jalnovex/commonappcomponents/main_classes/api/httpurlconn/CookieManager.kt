package com.jalnovex.commonappcomponents.main_classes.api.httpurlconn

import java.net.HttpURLConnection

/**
 * Keeps the cookies the servers set, per host, for the life of the process: storeCookies reads a
 * reply's Set-Cookie headers, setCookies sends the host's cookies with the next request.
 */
class CookieManager private constructor() {

    private val cookiesByHost = HashMap<String, LinkedHashMap<String, String>>()

    @Synchronized
    fun setCookies(conn: HttpURLConnection) {
        val cookies = cookiesByHost[conn.url.host]
        if (!cookies.isNullOrEmpty()) {
            conn.setRequestProperty("Cookie", cookies.entries.joinToString("; ") { "${it.key}=${it.value}" })
        }
    }

    @Synchronized
    fun storeCookies(conn: HttpURLConnection) {
        val headers = conn.headerFields ?: return
        val cookies = cookiesByHost.getOrPut(conn.url.host) { LinkedHashMap() }
        for ((key, values) in headers) {
            if (key == null || !key.equals("Set-Cookie", ignoreCase = true)) continue
            for (value in values) {
                // Only name=value counts; attributes after the first ';' are dropped.
                val pair = value.substringBefore(';')
                val name = pair.substringBefore('=').trim()
                if (name.isEmpty() || !pair.contains('=')) continue
                val cookieValue = pair.substringAfter('=').trim()
                if (cookieValue.isEmpty()) cookies.remove(name) else cookies[name] = cookieValue
            }
        }
    }

    companion object {
        private val sInstance = CookieManager()

        @JvmStatic
        fun getInstance(): CookieManager = sInstance
    }
}
