package com.evrovan.scannersdk.core.session.bluetooth.connect.spp

import cn.jimex.applibrary.common.utils.SdkUtils
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import java.io.InputStream
import java.io.OutputStream

/**
 * Reads the socket byte by byte and hands each byte to the comm controller. The thread ends at
 * the end of the stream, on a read error, or once it is stopped.
 */
class BluetoothSppDataReceiveThread(
    private val mInputStream: InputStream?,
    private val mOutputStream: OutputStream?,
    private val mCommController: BaseCommController
) : Thread() {
    @Volatile
    private var mStop = false

    val isStop: Boolean
        get() = mStop

    fun setStop(stop: Boolean) {
        mStop = stop
    }

    override fun run() {
        try {
            while (!mStop) {
                val data = mInputStream!!.read()
                if (data < 0) break
                mCommController.onRawDeviceDataReceived(data.toByte())
            }
        } catch (e: Exception) {
            if (!mStop) {
                mCommController.onRawDataReceiveError(SdkUtils.getErrorMessage(e), "BluetoothSppDataReceiveThread")
            }
        }
    }
}
