/*
 * Runs one Bluetooth LE connection on a thread with its own Looper and relays a
 * BluetoothLeService's events to the shared BaseCommController. run builds the handler and the
 * service and starts the service, then blocks in the message loop until dispose posts MSG_EXIT;
 * after that it reports a disconnect. The listener's connected and received-byte callbacks go
 * straight to the controller, while connect failures and disconnects also call dispose. dispose
 * closes the service and stops the loop.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.ble

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log

import cn.jimex.applibrary.common.utils.SdkUtils

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.support.kotlinext.ifNullTrim

/**
 * Bluetooth LE connection thread
 *
 *
 * 蓝牙LE连接线程
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BluetoothLeConnectThread
(context: Context,
 dev: BluetoothDevice, commController: BaseCommController) : ConnectThread(context, commController) {
    // Created in run and set to null in dispose.
    private var mBluetoothLeService: BluetoothLeService? = null
    private var mNotifyCharacteristic: BluetoothGattCharacteristic? = null
    private var mConnected = false
    private var mDisconnected = false
    private var mHandler: Handler? = null
    private var mBluetoothDevice: BluetoothDevice? = null

    init {
        mBluetoothDevice = dev
    }

    override fun run() {
        // Must come before ThreadHandler is built, because the no-argument Handler constructor
        // binds to the current thread's Looper.
        Looper.prepare() // 1 实例化Looper 至此，Looper就算创建好了，一个线程只能有一个Loopr对象
        try {
            mHandler = ThreadHandler() //2 实例化并绑定handler
            Log.d("LeConnectThread", "Start LE Service")
            mBluetoothLeService = BluetoothLeService(
                    myContext,
                    mBluetoothDevice!!.address,
                    LeServiceListener())
            mBluetoothLeService!!.start()

            // Blocks until ThreadHandler quits the looper.
            Looper.loop() // 5 启动消息队列的无限循环,不断检查队列中是否有新消息并分发
            Log.d("BLE_DEBUG", "Close LE Connect Thread")
            // Reached after every dispose, so a failed connect reports onConnectFailed first and
            // then onDisconnected.
            mCommController.onDisconnected()
        } catch (e: Exception) {
            // Exceptions thrown while creating or starting the service, or inside the loop, are
            // reported as connect failures.
            mCommController.onConnectFailed(SdkUtils.getErrorMessage(e))
        }

    }

    // Both overloads lock the thread object, so concurrent sends are written one after another.
    @Synchronized
    override fun sendCommand(commandText: String) {
        sendCommand(commandText.toByteArray())
    }

    @Synchronized
    override fun sendCommand(commandData: ByteArray) {
        // Dropped, as the session drops data with no service, before run creates the LE service
        // or after dispose clears it.
        mBluetoothLeService?.sendData(commandData)
    }

    // Needs run to have created mHandler first; otherwise the !! throws after the service is
    // closed.
    override fun dispose(): Boolean {
        Log.e("BLE_DEBUG", "BLE:Dispose Connect Thread")
        try {
            if (mBluetoothLeService != null) {
                mBluetoothLeService!!.close(true)
                mBluetoothLeService = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Close bluetooth LE service failed", e)
        }

        try {
            // The 500 ms pause blocks whichever thread called dispose, including a listener
            // callback.
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // 发送EXIT,销毁线程
        val msg = Message()
        msg.what = MSG_EXIT
        // The message goes to this thread's own queue, so the quit happens on the looper thread.
        mHandler!!.sendMessage(msg)

        return true
    }

    /**
     * 线程 Handler
     */
    private class ThreadHandler : Handler() {
        // 重写handleMessage()方法来对特定的消息进行处理
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_EXIT) {
                // quit discards any messages still waiting in the queue.
                looper.quit()
            }
        }
    }

    /**
     * 蓝牙LE服务监听
     */
    private inner class LeServiceListener : BluetoothLeServiceListener {
        override fun onConnected() {
            Log.d("BLE_DEBUG", "LE Device Connected")
            mConnected = true

            mCommController.onConnected()

        }

        override fun onConnectFailed(errorMessage: String?) {
            // A null message is replaced by a fixed text, so the controller always gets a string.
            if (errorMessage != null) {
                mCommController.onConnectFailed(errorMessage)
            } else {
                mCommController.onConnectFailed(
                        "[GS]Connect to device failed"
                )
            }

            // Logged only when transaction logging is on and a logger is set.
            if (SdkReceiveConfig.logDataTransaction) {
                val logger = SdkContext.logger
                if (logger != null) {
                    logger.logDataTransaction(
                            "BLE:Connect to device failed"
                                    + errorMessage.ifNullTrim()
                    )
                }
            }

            // A failed connect ends the thread as well.
            dispose()

        }

        override fun onDisconnected() {
            mConnected = false
            mDisconnected = true
            // A device disconnect tears down the service and the loop in the same way a failure
            // does.
            dispose()
        }

        override fun onDataReceived(data: Byte) {
            // Log
            Log.d(TAG, "LE_Received Byte:" + data + " " +
                    "Data:" + String(byteArrayOf(data)))
            // Bytes are forwarded one at a time in the order the service delivers them.
            mCommController.onRawDeviceDataReceived(data)
        }
    }

    companion object {
        /**
         * 日志标签
         */
        private val TAG = "ATBluetoothLeConnect"
        /**
         * 消息-退出
         */
        private const val MSG_EXIT = 0
    }
}
