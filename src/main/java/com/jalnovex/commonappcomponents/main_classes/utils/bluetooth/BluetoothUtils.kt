/*
 * Tracks whether Bluetooth SCO audio is up and routes call audio to a Bluetooth headset. A
 * broadcast receiver, attached by register(), handles SCO audio state updates and headset
 * connection changes, keeps isBluetoothActive in step, and tells the listener from
 * BluetoothWrapper when that flag flips. activate() either routes audio at once or starts SCO and
 * sets mNeedOnAfterActivated, so the receiver routes audio once SCO reports connected.
 * onSetContext, run by the context setter, supplies the audio manager and adapter that the other
 * methods need.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.util.Log
import com.jalnovex.commonappcomponents.main_classes.constants.C
import com.jalnovex.commonappcomponents.main_classes.utils.Logger

@Suppress("DEPRECATION")
class BluetoothUtils : BluetoothWrapper() {

    /**
     * Stays null when the default adapter cannot be obtained; canBluetooth then returns false and
     * isBTHeadsetConnected compares null, so it returns false too.
     */
    protected var bluetoothAdapter: BluetoothAdapter? = null

    private var mAudioManager: AudioManager? = null
    /**
     * Set when SCO is requested. The next SCO update reporting connected then routes audio to SCO
     * once and clears this flag.
     */
    private var mNeedOnAfterActivated = false

    /**
     * Changed only by SCO audio state updates; headset connection events never set it directly.
     */
    var isBluetoothActive = false
        private set

    private val mMediaStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Captured so the listener fires only when this broadcast actually flips the flag, not
            // on repeated identical states.
            val prevVal = isBluetoothActive
            if ("android.media.ACTION_SCO_AUDIO_STATE_UPDATED" == intent.action) {
                // A missing extra reads as 0, so the flag goes false like any state other than
                // connected.
                val btState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0)
                isBluetoothActive = if (btState == AudioManager.SCO_AUDIO_STATE_CONNECTED) true else false
                Logger.d(TAG, "bluetooth status = $btState")

                // The first SCO update after startBluetoothSco that reports connected consumes
                // this flag.
                if (mNeedOnAfterActivated && isBluetoothActive) {
                    mNeedOnAfterActivated = false
                    // Speakerphone goes off before SCO goes on so audio reaches the headset rather
                    // than the loudspeaker.
                    mAudioManager?.isSpeakerphoneOn = false
                    mAudioManager?.isBluetoothScoOn = true
                }
            } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED" == intent.action) {
                val btState = intent.getIntExtra(
                    BluetoothProfile.EXTRA_STATE,
                    BluetoothProfile.STATE_DISCONNECTED
                )
                val connected = btState == BluetoothProfile.STATE_CONNECTED
                Logger.d(TAG, "bluetooth status = headset ${if (connected) "connected" else "disconnected"}")
                // Only a connection triggers routing; a disconnect is just logged and leaves
                // isBluetoothActive for the next SCO update to change.
                if (connected) {
                    if (isBluetoothActive) {
                        // With SCO already up, routing is reapplied 500 ms later on the shared app
                        // handler; if that handler is null, nothing is posted.
                        C.appHandler?.postDelayed({
                            mAudioManager?.isSpeakerphoneOn = false
                            mAudioManager?.isBluetoothScoOn = true
                        }, 500)
                    } else {
                        // Starts SCO here; routing then waits for the SCO update that reports
                        // connected.
                        activate()
                    }
                }
            }
            if (isBluetoothActive != prevVal) {
                btChangesListener?.onBluetoothStateChanged(isBluetoothActive)
            }
        }
    }

    override fun onSetContext() {
        // Null when context is null or the service is not an AudioManager.
        mAudioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

        // The adapter is looked up only once and kept across later context changes.
        if (bluetoothAdapter == null) {
            try {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            } catch (e: RuntimeException) {
                Logger.d(THIS_FILE, "Cant get default bluetooth adapter ")
            }
        }
    }

    /**
     * Needs, besides a qualifying bonded device, an existing and enabled adapter and SCO being
     * available off call; for example, an enabled adapter bonded to one car kit still gives false
     * if SCO off call is unavailable.
     */
    override fun canBluetooth(): Boolean {
        if (bluetoothAdapter == null) {
            return false
        }
        // A bonded device that renders audio or is a headset, car kit or hands-free unit
        val can = bluetoothAdapter?.isEnabled == true
            && bluetoothAdapter?.let { bluetoothAdapter ->
                bluetoothAdapter.bondedDevices.any { device ->
                    val classDevice = device.bluetoothClass
                    // A device without a class cannot be matched, so it never makes the result
                    // true.
                    if (classDevice == null) {
                        false
                    } else {
                        val deviceClass = classDevice.deviceClass
                        classDevice.hasService(BluetoothClass.Service.RENDER) ||
                                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    }
                }
            } ?: false
        // Reached only with a non-null adapter, but the audio manager is still force-unwrapped, so
        // onSetContext must have found an AudioManager.
        val res = can && mAudioManager!!.isBluetoothScoAvailableOffCall
        Logger.d(THIS_FILE, "Can I do BT ? $res")
        return res
    }

    override fun isBluetoothOn(): Boolean {
        return isBluetoothActive
    }

    override fun setBluetoothOn(on: Boolean) {
        //Nothing
    }

    /**
     * With SCO up, audio is routed at once. Otherwise routing waits for the SCO state update that
     * reports it connected, via mNeedOnAfterActivated.
     */
    fun activate() {
        if (isBluetoothActive) {
            mAudioManager?.isSpeakerphoneOn = false
            mAudioManager?.isBluetoothScoOn = true
        } else {
            try {
                mAudioManager?.startBluetoothSco()
                // Set only after startBluetoothSco returns without throwing, so a failed start
                // leaves no routing pending.
                mNeedOnAfterActivated = true
            } catch (e: Exception) {
                Logger.d(TAG, Log.getStackTraceString(e))
            }
        }
    }

    fun deactivate() {
        try {
            // Only stops SCO; isBluetoothActive is cleared later, when the receiver gets the SCO
            // update reporting not connected.
            mAudioManager?.stopBluetoothSco()
        } catch (e: Exception) {
            Logger.d(TAG, Log.getStackTraceString(e))
        }
    }

    override fun register() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")
        intentFilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")
        // unregister uses whatever context is current when it runs.
        context?.registerReceiver(mMediaStateReceiver, intentFilter)
    }

    override fun unregister() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and only logged.
            context?.unregisterReceiver(mMediaStateReceiver)
        } catch (e: Exception) {
            Logger.d(THIS_FILE, "Failed to unregister media state receiver")
        }

    }

    override fun isBTHeadsetConnected(): Boolean {
        // Asks the adapter for the headset profile state, independent of whether SCO audio is up.
        return bluetoothAdapter?.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
    }

    companion object {

        private const val TAG = "BluetoothUtils"
        private const val THIS_FILE = "BluetoothUtils"
    }
}
