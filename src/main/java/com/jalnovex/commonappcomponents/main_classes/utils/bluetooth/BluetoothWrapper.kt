/*
 * Base for Bluetooth audio helpers, plus a companion that hands out one shared BluetoothUtils.
 * Assigning context triggers onSetContext so the subclass can fetch system services; register and
 * unregister attach and detach broadcast handling, and the listener receives state flips.
 */
package com.jalnovex.commonappcomponents.main_classes.utils.bluetooth

import android.content.Context

/**
 * Model for bluetooth capabilities
 */
abstract class BluetoothWrapper {
    /**
     * Every assignment, including null or the same context, calls onSetContext.
     */
    open var context: Context? = null
        set(value) {
            field = value
            onSetContext()
        }
    protected var btChangesListener: BluetoothChangeListener? = null

    abstract fun canBluetooth(): Boolean

    abstract fun isBluetoothOn(): Boolean

    abstract fun setBluetoothOn(on: Boolean)


    fun setBluetoothChangeListener(l: BluetoothChangeListener?) {
        btChangesListener = l
    }

    abstract fun onSetContext()

    abstract fun register()

    abstract fun unregister()


    abstract fun isBTHeadsetConnected(): Boolean

    interface BluetoothChangeListener {
        fun onBluetoothStateChanged(connected: Boolean)
    }

    companion object {

        private var instance: BluetoothUtils? = null

        @JvmStatic
        fun getInstance(context: Context?): BluetoothUtils? {
            // Creates the instance on the first call only; every call reassigns context, so
            // onSetContext runs each time with the given context.
            if (instance == null) {
                instance = BluetoothUtils()
            }
            instance!!.context = context
            return instance
        }
    }
}
