/*
 * Connection events of the BLE link, with each received byte delivered on its own.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.ble

interface BluetoothLeServiceListener {
    fun onConnected()
    fun onConnectFailed(errorMessage: String?)
    fun onDisconnected()
    fun onDataReceived(data: Byte)
}
