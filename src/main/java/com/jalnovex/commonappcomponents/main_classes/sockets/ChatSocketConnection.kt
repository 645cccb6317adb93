/*
 * Drives one chat WebSocket through SocketConnection. connect() builds the URL, opens the socket
 * and arms a 5-second check, and every event that comes back is passed on to the optional
 * listener. Three flags (connected, retrying and disconnect-requested) are shared by the public
 * calls, the callbacks and the delayed runnables on C.appHandler, and together they decide whether
 * a retry runs. connect() must be called first, because retries reuse the URL it stores.
 */
package com.jalnovex.commonappcomponents.main_classes.sockets

import com.jalnovex.commonappcomponents.main_classes.api.ApiPaths
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.utils.AppUtils
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

class ChatSocketConnection(private val mChatConnectionListener: ChatConnectionListener?) : SocketConnection.SocketConnectionCallback {

    /**
     * Captured once, when the object is built.
     */
    private val urlFormat = ApiPaths.instance.chatSocketUrl
    private var currentUrl = ""

    private val mSocketConnection: SocketConnection = SocketConnection(this)

    interface ChatConnectionListener {
        fun onConnected()
        fun onDisconnected()
        fun onMessage(message: String?)
    }

    fun connect(params: String?) {
        // The params are the single format argument, so a format of "x/%s" with params "42" gives
        // "x/42", and null params print as "null".
        currentUrl = java.lang.String.format(urlFormat, params)
        // Cleared here because a requested disconnect leaves the flag set, which would block every
        // later retry.
        mDisconnectRequested = false;
        connectInternal()

        // Retry if the connection has not been established after 5 seconds
        C.appHandler!!.postDelayed({
            if (!mIsConnected && !mIsRetrying) {
                Logger.d("RETRY", "from connect")
                retryConnection()
            }
        }, 5000)
    }

    fun disconnect() {
        // This flag is set before the socket is closed because SocketConnection.disconnect calls
        // onDisconnected synchronously, and the flag must already block the retry scheduled there.
        mDisconnectRequested = true
        mSocketConnection.disconnect()
    }

    private var mDisconnectRequested = false
    private var mIsConnected = false
    private var mIsRetrying = false

    /**
     * Makes a single attempt. Further attempts come only from onDisconnected or onError after it
     * fails, so if the URL cannot be parsed, no callback arrives and retrying stops.
     */
    private fun retryConnection() {
        if (!mIsConnected && !mDisconnectRequested && AppUtils.isRunningInForeground(C.appContext!!)) {
            mIsRetrying = true
            Logger.d(TAG, "retrying to connect")
            connectInternal()
        } else {
            mIsRetrying = false
        }
    }

    private fun connectInternal() {
        mSocketConnection.connect(currentUrl)
    }

    /**
     * Sending is not gated on the connected flag, and with no client the message is dropped.
     */
    fun sendMessage(message: String) {
        Logger.d(TAG, "sending message \n$message")
        mSocketConnection.sendMessage(message)
    }

    override fun onConnected() {
        Logger.d(TAG, "connected");
        mIsConnected = true
        mIsRetrying = false
        mDisconnectRequested = false
        mChatConnectionListener?.onConnected()
    }

    /**
     * Unless a disconnect was requested, a retry is scheduled 2 seconds later, so a failing server
     * keeps being retried while the app stays in the foreground.
     */
    override fun onDisconnected(code: Int, reason: String?) {
        Logger.d(TAG, "disconnected code = $code reason = $reason");
        mIsConnected = false
        mIsRetrying = false
        // A requested disconnect stops retrying until the next connect() clears the flag.
        if (!mDisconnectRequested) {
            C.appHandler!!.postDelayed({
                // Skipped if another path has started retrying in the meantime.
                if (!mIsRetrying) {
                    Logger.d("RETRY", "from onDisconnected")
                    retryConnection()
                }
            }, 2000)
        }
        mChatConnectionListener?.onDisconnected()
    }

    override fun onMessage(message: String) {
        Logger.d(TAG, "received message = \n$message");
        mChatConnectionListener?.onMessage(message)
    }

    override fun onError(exception: Exception?) {
        Logger.d(TAG, "connection error = $exception");
        // Errors count as a close with code 0, so they also notify the listener and schedule a
        // retry.
        onDisconnected(0, "")
    }

    companion object {
        private const val TAG = "ChatSocketConnection"
    }
}
