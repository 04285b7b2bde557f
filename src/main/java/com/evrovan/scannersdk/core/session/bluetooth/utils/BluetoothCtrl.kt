package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.evrovan.scannersdk.core.pref.BluetoothReferences

object BluetoothCtrl {
    /**
     * The remote device at the stored address, or null when none is stored.
     */
    fun getSelectedBluetoothDevice(): BluetoothDevice? {
        val address = BluetoothReferences.getSelectedBluetoothDeviceAddress() ?: return null
        return BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)
    }
}
