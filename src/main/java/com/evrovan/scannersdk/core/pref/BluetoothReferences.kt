/*
 * Persists the chosen Bluetooth device's address and type in a private SharedPreferences file
 * reached through SdkContext. SdkContext.initSdk must therefore run before any call here, or the
 * lateinit context throws.
 */
package com.evrovan.scannersdk.core.pref

import android.content.Context
import com.evrovan.scannersdk.core.basic.SdkContext

/**
 * The selected Bluetooth device, kept in SharedPreferences.
 */
object BluetoothReferences {
    private const val PREFS = "bluetooth_references"
    private const val KEY_ADDRESS = "selected_address"
    private const val KEY_TYPE = "selected_type"

    /**
     * This is a getter, so the preferences are looked up again on every access rather than once.
     */
    private val prefs get() = SdkContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getSelectedBluetoothDeviceAddress(): String? = prefs.getString(KEY_ADDRESS, null)

    /**
     * 2 (SPP) when no device is stored.
     */
    fun getSelectedBluetoothDeviceType(): Long = prefs.getLong(KEY_TYPE, 2L)

    fun setSelectedBluetoothDevice(address: String, type: Long) {
        prefs.edit().putString(KEY_ADDRESS, address).putLong(KEY_TYPE, type).apply()
    }
}
