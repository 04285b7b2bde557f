/*
 * The contract for one scanner connection: the session is started, connected once ready, used to
 * send text or bytes, then disconnected and ended.
 */
package com.evrovan.scannersdk.core.basic.interfaces

import android.content.Context
import com.evrovan.scannersdk.core.basic.connect.BaseCommController

interface IConnectSession {
    val context: Context
    val commController: BaseCommController
    fun isConnected(): Boolean
    fun startSession()
    fun endSession()
    fun connect()
    fun disconnect()
    fun sendData(text: String)
    fun sendData(data: ByteArray)
}
