/*
 * An Android Service base that stores the comm controller and connect thread set on it, and
 * forwards disconnect and send calls to that thread. Each forwarding call does nothing while no
 * connect thread has been set, since every one goes through a null-safe call.
 */
package com.evrovan.scannersdk.core.basic.service

import android.app.Service
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread

/**
 * A service that holds the comm controller and the connect thread of one connection.
 */
abstract class BasicService : Service() {
    private var mCommController: BaseCommController? = null
    private var mConnectThread: ConnectThread? = null

    fun getMCommController(): BaseCommController? = mCommController

    fun setMCommController(commController: BaseCommController) {
        mCommController = commController
    }

    fun getMConnectThread(): ConnectThread? = mConnectThread

    fun setMConnectThread(connectThread: ConnectThread) {
        mConnectThread = connectThread
    }

    fun disconnect() {
        mConnectThread?.dispose()
    }

    /**
     * Stopping only disposes the connection; this method does not stop the Android service itself.
     */
    fun stopService() {
        disconnect()
    }

    fun sendData(text: String) {
        mConnectThread?.sendCommand(text)
    }

    fun sendData(data: ByteArray) {
        mConnectThread?.sendCommand(data)
    }
}
