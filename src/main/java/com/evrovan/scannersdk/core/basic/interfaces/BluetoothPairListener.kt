/*
 * Callbacks for a pairing attempt: success (BLE or not), failure, or PIN request.
 */
package com.evrovan.scannersdk.core.basic.interfaces

interface BluetoothPairListener {
    fun onPairSuccess(isBle: Boolean)
    fun onFailure(errorMessage: String)
    fun onRequestPin()
}
