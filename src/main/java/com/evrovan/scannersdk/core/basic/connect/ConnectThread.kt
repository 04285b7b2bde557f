/*
 * Abstract connection thread that holds the input and output streams, which subclasses assign, and
 * the controller it reports to. Commands are written to mOutputStream while holding the instance
 * lock. Both overloads do nothing while that stream is null.
 */
package com.evrovan.scannersdk.core.basic.connect

import android.content.Context
import cn.jimex.fms.support.utils.SdkLogUtils
import java.io.InputStream
import java.io.OutputStream

@Suppress("PropertyName","UnnecessaryVariable","CanBeParameter")
abstract class ConnectThread(
    myContext: Context,
    commController: BaseCommController
) : Thread() {
    var myContext: Context = myContext
    protected var mMaxReceivePacketSize = -1//当前设备最大接收包字节数
    protected var mMaxTransmitPacketSize = -1//当前设备最大发送包字节数
    protected var mCommController: BaseCommController = commController

    //InputStream变量
    var mInputStream: InputStream? = null
        protected set

    //OutputStream变量
    var mOutputStream: OutputStream? = null
        protected set


    /**
     * Replaces the controller passed to the constructor.
     */
    fun setOnConnectedListener(baseInterface: BaseCommController) {
        mCommController = baseInterface
    }

    /**
     * 发送指令，使用默认消息字符集
     * @param commandText String
     */
    @Synchronized
    open fun sendCommand(commandText: String) {
        if (mOutputStream != null) {
            // Kotlin's toByteArray() with no argument encodes as UTF-8.
            val commandBytes: ByteArray = commandText.toByteArray()
            // Re-entering the synchronized overload is allowed because the monitor is reentrant.
            // The log line is written even when the write fails.
            sendCommand(commandBytes)
            SdkLogUtils.d("Send command $commandText")
        }
    }

    /**
     * 发送指令
     * @param commandData ByteArray
     */
    @Synchronized
    open fun sendCommand(commandData: ByteArray) {
        if (mOutputStream != null) {
            try {
                // Write errors are caught and printed, but flush sits outside the try, so an
                // IOException from flush reaches the caller.
                mOutputStream?.write(commandData)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            mOutputStream?.flush()
        }
    }

    abstract fun dispose(): Boolean
}
