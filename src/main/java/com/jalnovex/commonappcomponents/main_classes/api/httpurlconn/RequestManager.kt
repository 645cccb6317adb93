/*
 * Sends one HTTP request described by a NetworkRequest over HttpURLConnection and always returns a
 * NetworkResponse, mapping IOExceptions to status codes instead of throwing them. executeRequest
 * chooses a body mode, applies stored cookies and then the request headers, sends a raw UTF-8
 * string or a multipart stream, and reads the reply either into a file or into the response body.
 * Multipart bodies are first flattened by getDataAndFilesFromAttachments into byte arrays and
 * files, and calculateSize totals them so the length can be fixed before connecting. The volatile
 * isCanceled flag, set through setCanceled from another thread, is checked only inside the file
 * upload and download loops.
 */
package com.jalnovex.commonappcomponents.main_classes.api.httpurlconn

import android.util.Log
import com.jalnovex.commonappcomponents.main_classes.utils.Logger
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import kotlin.math.min

@Suppress("unused")
class RequestManager {
    companion object {
        val TAG = "RequestManager"

        /**
         * Both timeouts are in milliseconds and are applied only in RAW mode.
         */
        private const val CONNECT_TIMEOUT = 15000
        private const val READ_TIMEOUT = 15000
        /**
         * Must match both the Content-Type header and every part separator, because the server
         * splits the body on this exact string.
         */
        private const val BOUNDARY = "*****"
        private const val TWO_HYPHENS = "--"
        private const val CRLF = "\r\n"
    }

    /**
     * Volatile so that a setCanceled call from another thread is seen by the copy loops running in
     * executeRequest.
     */
    @Volatile private var isCanceled = false
    private val cookieManager: CookieManager = CookieManager.getInstance()
    private enum class BodyMode {
        NO_BODY,
        RAW,
        MULTIPART
    }

    fun executeRequest(request: NetworkRequest): NetworkResponse {
        val networkResponse = NetworkResponse()

        networkResponse.networkRequest = request

        try {
            val attachments = request.attachments
            val urlString = request.url
            val method = request.method
            val body = request.body
            val bytesProgressListener = request.bytesProgressListener

            var responseCode: Int


            Logger.d(TAG, String.format("%s %s", method, urlString))

            // A body is sent only when exactly one of attachments and body is set; when both or
            // neither are set, nothing is written.
            val bodyMode: BodyMode = when {
                attachments != null && body == null -> BodyMode.MULTIPART
                attachments == null && body != null -> BodyMode.RAW
                else -> BodyMode.NO_BODY
            }

            val urlObj = URL(urlString)
            var startTime: Long

            val conn: HttpURLConnection = urlObj.openConnection() as HttpURLConnection


            conn.requestMethod = method

            var bodyBytes: ByteArray? = null

            when (bodyMode) {
                BodyMode.RAW -> {
                    // Content-Length counts UTF-8 bytes, not characters, so "é" adds 2.
                    val dataBytes = body!!.toByteArray(charset = Charset.forName("UTF-8"))
                    bodyBytes = dataBytes

                    conn.doOutput = true
                    conn.setRequestProperty("Content-Length", dataBytes.size.toString())
                    conn.setRequestProperty("charset", "utf-8")
                    conn.connectTimeout = CONNECT_TIMEOUT
                    conn.readTimeout = READ_TIMEOUT

                    Logger.d(TAG, body)
                }
                // Content-Length is set later, once the part sizes are known.
                BodyMode.MULTIPART -> {
                    conn.doOutput = true
                    conn.useCaches = false
                    conn.doOutput = true
                    conn.setRequestProperty("Connection", "Keep-Alive")
                    conn.setRequestProperty("Cache-Control", "no-cache")
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=$BOUNDARY")
                }
                BodyMode.NO_BODY -> {
                }
            }

            // Cookies are applied before the custom headers, so a request header with the same
            // name replaces the cookie value, since setRequestProperty overwrites.
            cookieManager.setCookies(conn)

            for ((key, value) in request.headers) {
                conn.setRequestProperty(key, value)
            }


            startTime = System.currentTimeMillis()

            // Multipart skips the explicit connect because setFixedLengthStreamingMode and the
            // Content-Length header must be set before the connection opens.
            if (bodyMode != BodyMode.MULTIPART) {
                conn.connect()

                Logger.d(TAG, String.format("connect took %d", System.currentTimeMillis() - startTime))

                startTime = System.currentTimeMillis()
            }

            when (bodyMode) {
                BodyMode.RAW -> {
                    Logger.d(TAG, "body string $body")
                    conn.outputStream.write(bodyBytes!!)
                }
                BodyMode.MULTIPART -> {
                    // The list holds each part header followed by its payload, and it ends with
                    // the closing boundary.
                    val dataAndFiles = getDataAndFilesFromAttachments(attachments!!)
                    val totalUpload = calculateSize(dataAndFiles)

                    var bytePosted = 0L
                    conn.setRequestProperty("Content-Length", totalUpload.toString())
                    // The number of bytes written must match this total exactly, so it relies on
                    // each File.length() staying unchanged while the upload runs.
                    conn.setFixedLengthStreamingMode(totalUpload)

                    val oStream = DataOutputStream(conn.outputStream)
                    for (toPost in dataAndFiles) {
                        when (toPost) {
                            is ByteArray -> {
                                oStream.write(toPost)
                                bytePosted += toPost.size
                                request.bytesProgressListener?.onBytesPosted(bytePosted, totalUpload)
                            }
                            is File -> {
                                FileInputStream(toPost).use { fileInputStream ->

                                    var bufferSize = fileInputStream.available()

                                    bufferSize = min(bufferSize, 4096)

                                    val buffer = ByteArray(bufferSize)

                                    var bytesRead = fileInputStream.read(buffer, 0, bufferSize)

                                    // The loop ends when a read returns 0 or -1.
                                    while (bytesRead > 0) {
                                        if (isCanceled) {
                                            // A cancel during upload returns 200 with no body or
                                            // message, and the server response is never read.
                                            networkResponse.responseCode = HttpURLConnection.HTTP_OK

                                            conn.disconnect()
                                            return networkResponse
                                        }
                                        oStream.write(buffer, 0, bytesRead)
                                        bytePosted += bytesRead

                                        bytesProgressListener?.onBytesPosted(bytePosted, totalUpload)

                                        bufferSize = fileInputStream.available()
                                        bufferSize = min(bufferSize, 4096)
                                        bytesRead = fileInputStream.read(buffer, 0, bufferSize)
                                    }
                                }
                            }
                        }
                    }
                    oStream.flush()
                    oStream.close()
                }
                BodyMode.NO_BODY -> {
                }
            }

            Logger.d(TAG, String.format("post bytes took %d", System.currentTimeMillis() - startTime))

            startTime = System.currentTimeMillis()

            responseCode = conn.responseCode

            Logger.d(TAG, "get response code took = " + (System.currentTimeMillis() - startTime))

            // This is -1 when the server sends no length, which turns off download progress below.
            val contentLength = conn.contentLength.toLong()
            val inputStream: InputStream?
            var shouldLog = true
            // Only 200, 201 and 202 read the normal stream; any other code, such as 204 or a
            // redirect, reads errorStream, which may be null and then gives an empty body.
            when (responseCode) {
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_ACCEPTED -> {
                    inputStream = conn.inputStream
                }
                else -> {
                    inputStream = conn.errorStream
                    shouldLog = false
                }
            }

            val inputFile = request.inputFile

            // Successful replies with an inputFile are streamed to that file and leave body unset;
            // error replies are kept as a string even when an inputFile is given.
            if (inputFile != null && shouldLog) {
                FileOutputStream(inputFile).use {
                    val buffer = ByteArray(4096)
                    var count = 0L
                    var bytes: Int
                    // Download progress uses the same listener as the upload; a cancel stops the
                    // copy and leaves a partial file.
                    while (-1 != (inputStream!!.read(buffer).also { bytes = it }) && !isCanceled) {
                        count += bytes.toLong()
                        if (contentLength > 0) {
                            bytesProgressListener?.onBytesPosted(count, contentLength)
                        }
                        it.write(buffer, 0, bytes)
                    }
                }

            } else {
                networkResponse.body = inputStreamToString(inputStream)
            }

            // The message is read before disconnect.
            val message = conn.responseMessage

            conn.disconnect()

            networkResponse.message = message
            networkResponse.responseCode = responseCode

            String.format("%s %s", method, urlString)
            String.format("%s %s", responseCode, message)

            logResponse(networkResponse, request.url ?: "")

            cookieManager.storeCookies(conn)

            return networkResponse
        } catch (e: IOException) {
            Logger.d(TAG, Log.getStackTraceString(e))

            val message = e.localizedMessage

            if (message != null) {
                // The cause is found by matching text: a message containing "Unable to resolve
                // host" maps to NETWORK_UNREACHABLE_STATUS_CODE.
                if (message.contains("ENETUNREACH") || //no network
                    message.contains("Unable to resolve host")) {
                    networkResponse.responseCode = NetworkResponse.NETWORK_UNREACHABLE_STATUS_CODE
                } else {
                    networkResponse.responseCode = NetworkResponse.UNKNOWN_ERROR_STATUS_CODE
                }
            } else {
                networkResponse.responseCode = NetworkResponse.UNKNOWN_ERROR_STATUS_CODE
            }

            // Both body and message get the exception text, which may be null.
            networkResponse.body = message

            networkResponse.message = message

            logResponse(networkResponse, request.url ?: "")

            return networkResponse
        }
    }


    @Suppress("SameParameterValue")
    private fun calculateSize(listToUpload: List<Any>): Long {
        var size = 0L

        for (o in listToUpload) {
            when (o) {
                is ByteArray -> size += o.size
                is File -> size += o.length()
            }
        }

        return size

    }

    /**
     * Nothing in this class clears the flag, so it must be reset before the instance is reused.
     */
    fun setCanceled(canceled: Boolean) {
        isCanceled = canceled
    }

    @Throws(IOException::class)
    private fun getInputStream(conn: HttpURLConnection, responseCode: Int): InputStream {
        val `is`: InputStream
        when (responseCode) {
            HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_ACCEPTED -> {
                `is` = conn.inputStream
            }
            else -> {
                `is` = conn.errorStream
            }
        }
        return `is`
    }

    /**
     * Each header after the first begins with CRLF, which ends the previous payload. For two
     * attachments the list is [hdr1, data1, CRLF+hdr2, data2, CRLF+closing boundary]; with no
     * attachments it is only the closing boundary, with no leading CRLF.
     */
    private fun getDataAndFilesFromAttachments(attachments: List<NetworkRequest.Attachment>): List<Any> {
        val listToUpload = ArrayList<Any>()

        val stringBuilder = StringBuilder()

        for (attachment in attachments) {
            stringBuilder.append(TWO_HYPHENS).append(BOUNDARY).append(CRLF)
            stringBuilder.append("Content-Disposition: form-data; name=\"").append(attachment.name).append("\"")

            if (attachment is NetworkRequest.FileAttachment) {
                // Only file parts carry a filename, which marks them as file uploads rather than
                // plain fields.
                stringBuilder.append(";filename=\"").append(attachment.fileName).append("\"")
            }

            stringBuilder.append(CRLF)
            stringBuilder.append("Content-Type: ").append(attachment.contentType).append(CRLF)
            stringBuilder.append(CRLF)

            listToUpload.add(stringBuilder.toString().toByteArray(charset = Charset.forName("UTF-8")))

            if (attachment is NetworkRequest.FileAttachment) {
                listToUpload.add(attachment.file)
            } else {
                listToUpload.add(attachment.bytes)
            }

            // The builder is cleared and seeded with CRLF, so the next header or the closing
            // boundary starts on a new line after this payload.
            stringBuilder.delete(0, stringBuilder.length)
            stringBuilder.append(CRLF)
        }

        stringBuilder.append(TWO_HYPHENS).append(BOUNDARY).append(TWO_HYPHENS).append(CRLF)

        val endBoundaryBytes = stringBuilder.toString().toByteArray(charset = Charset.forName("UTF-8"))

        listToUpload.add(endBoundaryBytes)

        return listToUpload
    }

    /**
     * A null stream gives "". Every line, including the last, gets '\n', so "\r\n" endings become
     * "\n". The stream is not closed here.
     */
    private fun inputStreamToString(inputStream: InputStream?): String {
        if (inputStream != null) {
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val stringBuilder = StringBuilder()
            var line = bufferedReader.readLine()

            while (line != null) {
                stringBuilder.append(line)
                stringBuilder.append('\n')
                line = bufferedReader.readLine()
            }
            return stringBuilder.toString()
        }
        return ""
    }

    private fun logResponse(networkResponse: NetworkResponse, url: String) {
        Logger.d(TAG, "response for url $url")
        Logger.d(TAG, String.format("%d %s", networkResponse.responseCode, networkResponse.message))
        Logger.d(TAG, networkResponse.body)
    }

    private fun logHeaders(httpURLConnection: HttpURLConnection) {

        // headerFields also includes the status line, which is stored under a null key.
        for ((key, value) in httpURLConnection.headerFields) {
            Logger.d(TAG, "Key : $key ,Value : $value")
        }

    }
}
