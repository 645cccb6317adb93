/*
 * Holds at most one WebSocketClient from the tech.gusavila92 library at a time. Each connect()
 * closes the previous client and builds a fresh one with fixed timeouts and no automatic
 * reconnection, which leaves retrying to the callback owner. Open, text, exception and close
 * events are posted to C.appHandler before they reach the callback, while disconnect() reports
 * synchronously on the caller's thread. Binary, ping and pong frames are ignored.
 */
package com.jalnovex.commonappcomponents.main_classes.sockets

import com.jalnovex.commonappcomponents.main_classes.constants.C
import tech.gusavila92.websocketclient.WebSocketClient
import java.net.URI
import java.net.URISyntaxException

class SocketConnection(private val mSocketConnectionCallback: SocketConnectionCallback?) {

    private var mWebSocketClient: WebSocketClient? = null

    interface SocketConnectionCallback {
        fun onConnected()
        fun onDisconnected(code: Int, reason: String?)
        fun onMessage(message: String)
        fun onError(exception: Exception?)
    }

    /**
     * @param url connection url
     */
    fun connect(url: String?) {
        // An unparsable URL returns here without any callback and leaves the current client as it
        // was.
        val uri: URI? = try {
            URI(url)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            return
        }
        mWebSocketClient?.close()
        mWebSocketClient = object : WebSocketClient(uri) {
            override fun onOpen() {
                mSocketConnectionCallback?.let { connection ->
                    C.appHandler!!.post { connection.onConnected() }
                }
            }

            override fun onTextReceived(message: String?) {
                // A null text frame is delivered as an empty string.
                C.appHandler!!.post { mSocketConnectionCallback!!.onMessage(message ?: "") }
            }

            override fun onBinaryReceived(data: ByteArray?) {

            }

            override fun onPingReceived(data: ByteArray?) {

            }

            override fun onPongReceived(data: ByteArray?) {

            }

            override fun onException(e: Exception?) {
                C.appHandler!!.post { mSocketConnectionCallback!!.onError(e) }
            }

            override fun onCloseReceived() {
                C.appHandler!!.post {
                    mSocketConnectionCallback!!.onDisconnected(0, "")
                }
            }
        }
        // The values are in milliseconds: 10 seconds to connect and 60 seconds to wait on a read.
        mWebSocketClient!!.setConnectTimeout(10000)
        mWebSocketClient!!.setReadTimeout(60000)
        mWebSocketClient!!.disableAutomaticReconnection()
        mWebSocketClient!!.connect()
    }

    fun disconnect() {
        // A disconnect is reported only when a client exists, so a second call does nothing.
        if (mWebSocketClient != null) {
            mWebSocketClient!!.close()
            mWebSocketClient = null
            mSocketConnectionCallback!!.onDisconnected(0, "")
        }
    }

    /**
     * Does nothing when no client exists.
     */
    fun sendMessage(message: String?) {
        mWebSocketClient?.send(message)
    }

    companion object {
        private const val TAG = "SocketConnection"
    }
}
