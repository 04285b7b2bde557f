package com.evrovan.scannersdk.core.basic.interfaces

/**
 * The caller's listener for a session. Every call arrives on the main thread; each has an empty
 * default, so a caller overrides only what it needs.
 */
interface CommunicateListener {
    fun onConnected() {}
    fun onConnectFailure(errorMessage: String) {}
    fun onDisconnected() {}
    fun onDataReceived(data: String) {}
    fun onRawDataReceived(data: Byte) {}
    fun onRawDataReceiveError(errorMessage: String, source: String) {}
    fun onCommandCallback(name: String, data: String) {}
    fun onCommandNoResponse(errorMessage: String) {}
    fun onBatteryDataReceived(voltage: String, percentage: String) {}
}
