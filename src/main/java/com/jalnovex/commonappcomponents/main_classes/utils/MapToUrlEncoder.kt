/*
 * Serializes a map into a form-encoded string, with each key and value URL-encoded as UTF-8 and
 * the pairs joined by ampersands.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class MapToUrlEncoder {

    fun endcode(map: Map<*, *>): String {
        val encoded = StringBuilder()
        for ((key, value) in map) {
            // Entries with null values are skipped entirely, while a null key becomes the text
            // "null". For example, {a=1, b=null, c="x y"} gives "a=1&c=x+y".
            if (value != null) {
                if (encoded.isNotEmpty()) {
                    encoded.append("&")
                }
                encoded.append(urlEncodeUTF8(key.toString()))
                encoded.append("=")
                encoded.append(urlEncodeUTF8(value.toString()))
            }
        }
        return encoded.toString()
    }

    private fun urlEncodeUTF8(s: String): String {
        return try {
            URLEncoder.encode(s, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            throw UnsupportedOperationException(e)
        }
    }
}
