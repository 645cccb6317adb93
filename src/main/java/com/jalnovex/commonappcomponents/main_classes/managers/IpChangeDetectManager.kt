/*
 * Watches Wi-Fi and cellular networks and tells a listener when the device's IP address or
 * connection type changes. The constructor snapshots the current address and source, and
 * startListen registers a callback whose onAvailable and onLost calls both run manageAndNotify.
 * That method compares fresh values against the snapshot, may notify, then stores the fresh
 * values. stopListen must only follow startListen, because it unregisters the same callback
 * object.
 */
package com.jalnovex.commonappcomponents.main_classes.managers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.text.TextUtils

import com.jalnovex.commonappcomponents.main_classes.constants.C

import java.net.NetworkInterface
import java.util.Collections

class IpChangeDetectManager(private val mOnIpChangeListener: OnIpChangeListener?) {

    private val connectivityManager: ConnectivityManager
    /**
     * Baseline from construction time, then replaced after every network event.
     */
    private var lastIpAddress: String?
    private var lastInternetSource: InternetSource? = null

    private val mNetworkRequest: NetworkRequest
    private val mNetworkCallback: ConnectivityManager.NetworkCallback

    private enum class InternetSource {
        WIFI,
        CELL,
        NONE
    }

    interface OnIpChangeListener {
        fun onIpAddressChanged()
    }

    init {
        val appContext = C.appContext
        connectivityManager = appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        lastIpAddress = getIPAddress()
        lastInternetSource = checkInternetSource()

        // Matches networks that carry either transport, so switching between Wi-Fi and cellular
        // fires callbacks.
        mNetworkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build()

        mNetworkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                manageAndNotify()
            }

            override fun onLost(network: Network) {
                manageAndNotify()
            }
        }
    }

    fun startListen() {
        connectivityManager.registerNetworkCallback(mNetworkRequest, mNetworkCallback)
    }

    fun stopListen() {
        connectivityManager.unregisterNetworkCallback(mNetworkCallback)
    }

    private fun checkInternetSource(): InternetSource {
        // Any active network that is not Wi-Fi, Ethernet included, counts as CELL.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return if (activeNetworkInfo != null) {
            if (activeNetworkInfo.type == ConnectivityManager.TYPE_WIFI) {
                InternetSource.WIFI
            } else {
                InternetSource.CELL
            }
        } else {
            InternetSource.NONE
        }
    }

    private fun manageAndNotify() {
        val newIpAddress = getIPAddress()
        val newInternetSource = checkInternetSource()

        // Notifies only when a non-empty address exists and either the address differs, or the
        // source changed to something other than NONE. Example: moving from Wi-Fi to cellular with
        // the same address still notifies, while losing every network, so the address is null,
        // does not.
        if (!TextUtils.isEmpty(newIpAddress) && (newIpAddress != lastIpAddress || lastInternetSource != newInternetSource && newInternetSource != InternetSource.NONE)) {
            mOnIpChangeListener?.onIpAddressChanged()
        }
        // The snapshot is updated even when nothing was notified, so the next event compares
        // against the latest state.
        lastIpAddress = newIpAddress
        lastInternetSource = newInternetSource
    }

    companion object {
        private val TAG = "IpChangeDetectManager"

        /**
         * Returns null when no non-loopback address exists or enumeration throws; the result may
         * be IPv4 or IPv6, whichever the interface lists first.
         */
        fun getIPAddress(): String? {
            var ipAddress: String? = null
            try {
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (intf in interfaces) {
                    val addrs = Collections.list(intf.inetAddresses)
                    // first non-loopback address of each interface; the last interface wins
                    for (addr in addrs) {
                        if (!addr.isLoopbackAddress) {
                            ipAddress = addr.hostAddress
                            break
                        }
                    }
                }
            } catch (ignored: Exception) {
            }

            return ipAddress
        }
    }
}
