/*
 * Mutable holder describing one HTTP request: method, URL, string body, headers, optional
 * attachments or an input file, and a listener for bytes sent. Callers set the fields directly and
 * add headers one by one. Nothing here checks that the fields agree with each other.
 */
package com.jalnovex.commonappcomponents.main_classes.api.httpurlconn

import java.io.File
import java.util.HashMap

class NetworkRequest {
    private val mHeaders: MutableMap<String, String> = HashMap()

    var method: String? = null

    var url: String? = null

    var body: String? = null

    var attachments: List<Attachment>? = null
    var inputFile: File? = null
    var bytesProgressListener: BytesProgressListener? = null
    fun addHeader(key: String, value: String) {
        // Adding a key that is already present replaces the earlier value, so each header name
        // keeps one value.
        mHeaders[key] = value
    }

    /**
     * Returns the backing map itself behind a read-only type, so later addHeader calls show
     * through it rather than giving a snapshot.
     */
    val headers: Map<String, String>
        get() = mHeaders

    interface BytesProgressListener {
        fun onBytesPosted(bytesTransferred: Long, bytesTotal: Long)
    }

    open class Attachment(var name: String, var bytes: ByteArray, var contentType: String?)

    /**
     * Passes an empty byte array to the base class, so this attachment's content is in file rather
     * than bytes, and fileName is kept apart from the part name.
     */
    class FileAttachment(name: String, val file: File, contentType: String, val fileName: String) : Attachment(name, ByteArray(0), contentType)

    companion object {
        const val POST = "POST"
        const val PUT = "PUT"
        const val GET = "GET"
        const val DELETE = "DELETE"
        const val CONTENT_TYPE_X_WWW_FORM_URL_ENCODED = "application/x-www-form-urlencoded"
        const val CONTENT_TYPE_APPLICATION_JSON = "application/json"
    }
}
