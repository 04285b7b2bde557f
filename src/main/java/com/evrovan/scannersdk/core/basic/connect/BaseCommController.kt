/*
 * Turns connection events reported by the transport layer into listener callbacks and optional
 * broadcasts. Each public on* method packs its arguments into a Message and posts it to mHandler.
 * handleMessage then dispatches on the handler's looper thread to connectListener, the broadcast
 * senders or data processing. Raw bytes go to the listener, to a broadcast and into
 * dataProcessUnit. Decoded strings pass through mScannerReceivedData.processData, whose battery
 * listener adds battery callbacks. Every broadcast is skipped while SdkReceiveConfig.sendBroadcast
 * is false.
 */
package com.evrovan.scannersdk.core.basic.connect

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.data.ScannerReceivedData
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.dataprocess.DataProcessUnit
import com.evrovan.scannersdk.support.basic.IDisposable
import org.json.JSONObject

@Suppress("PropertyName")
open class BaseCommController(context: Context) : IDisposable {
    /**
     * These are the Message.what codes matched in handleMessage; they only need to stay distinct
     * from one another.
     */
    val MSG_CONNECTED = 10
    val MSG_CONNECT_FAILED = 20
    val MSG_DISCONNECTED = 30
    val MSG_RAW_DATA_RECEIVED = 40
    val MSG_RAW_DATA_RECEIVE_ERROR = 45
    val MSG_DATA_RECEIVED = 50
    val MSG_COMMAND_RESPONSE = 60
    val MSG_COMMAND_NO_RESPONSE = 70

    var isActivated = true
    private val mScannerReceivedData: ScannerReceivedData = ScannerReceivedData()

    /**
     * Releases only dataProcessUnit; mHandler, connectListener and any messages already posted are
     * left as they are.
     */
    override fun dispose() {
        dataProcessUnit.dispose()
    }

    /**
     * Fed one byte at a time by processReceivedRawData on the handler thread, after the listener
     * and broadcast have seen that byte.
     */
    internal val dataProcessUnit: DataProcessUnit = DataProcessUnit(this)
    var connectListener: CommunicateListener? = null
    protected var mContext: Context = context

    init {
        // Battery changes are forwarded straight to the listener and to a broadcast whenever
        // mScannerReceivedData reports one, without going through mHandler.
        mScannerReceivedData.setBatteryDataListener(object : ScannerReceivedData.BatteryDataListener {
            override fun onBatteryPercentageChange(voltage: String, percentage: String) {
                connectListener?.onBatteryDataReceived(voltage, percentage)
                sendBatteryBroadcast(voltage, percentage)
            }

        })
    }

    /**
     * 连接成功回调
     */
    fun onConnected() {
        // Posting instead of calling the listener lets a connection thread report events while the
        // callbacks run on the handler's thread, in posting order.
        mHandler.obtainMessage(MSG_CONNECTED).sendToTarget()
    }

    /**
     * 连接失败回调
     */
    fun onConnectFailed(errorMessage: String) {
        mHandler.obtainMessage(MSG_CONNECT_FAILED, errorMessage).sendToTarget()
    }

    /**
     * 连接断开
     */
    fun onDisconnected() {
        mHandler.obtainMessage(MSG_DISCONNECTED).sendToTarget()
    }

    /**
     * 接收到数据（会对条码数据进行处理）
     * @param data String
     */
    fun onDataReceived(data: String) {
        mHandler.obtainMessage(MSG_DATA_RECEIVED, data).sendToTarget()
    }

    /**
     * 连接通道传回原始数据
     */
    fun onRawDeviceDataReceived(dataByte: Byte) {
        // The byte travels boxed in Message.obj and is unboxed by the cast in handleMessage.
        mHandler.obtainMessage(MSG_RAW_DATA_RECEIVED, dataByte).sendToTarget()
    }

    /**
     * 读取数据产生错误
     * @param errorMessage String
     */
    fun onRawDataReceiveError(errorMessage: String, source: String) {
        // Message.obj carries one object, so both strings are packed as JSON text and parsed back
        // in handleMessage, e.g. "timeout" and "read" become
        // {"errorMessage":"timeout","source":"read"}.
        val jsonObject = JSONObject()
        jsonObject.put("errorMessage", errorMessage)
        jsonObject.put("source", source)
        mHandler.obtainMessage(MSG_RAW_DATA_RECEIVE_ERROR, jsonObject.toString()).sendToTarget()
    }

    /**
     * 接收到命令回调数据
     * @param name String 命令名称
     * @param data String 返回数据
     */
    fun onCommandResponse(name: String, data: String) {
        val jsonObject = JSONObject()
        jsonObject.put("name", name)
        jsonObject.put("data", data)
        mHandler.obtainMessage(MSG_COMMAND_RESPONSE, jsonObject.toString()).sendToTarget()
    }

    /**
     * 发送命令无回应
     * @param errorMessage String 错误信息
     */
    fun onCommandNoResponse(errorMessage: String){
        mHandler.obtainMessage(MSG_COMMAND_NO_RESPONSE,errorMessage).sendToTarget()
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // A what value that matches none of these branches is dropped silently.
            if (msg.what == MSG_CONNECTED) {
                if (connectListener != null) {
                    connectListener!!.onConnected()
                }
            } else if (msg.what == MSG_DATA_RECEIVED) {
                DataReceive(msg.obj.toString())
            } else if (msg.what == MSG_RAW_DATA_RECEIVED) {
                processReceivedRawData(msg.obj as Byte)
            } else if (msg.what == MSG_RAW_DATA_RECEIVE_ERROR) {
                val jsonObject = JSONObject(msg.obj.toString())
                if (connectListener != null) {
                    connectListener!!.onRawDataReceiveError(
                        jsonObject.getString("errorMessage"),
                        jsonObject.getString("source")
                    )
                }
            } else if (msg.what == MSG_COMMAND_RESPONSE) {
                val jsonObject = JSONObject(msg.obj.toString())
                if (connectListener != null) {
                    connectListener!!.onCommandCallback(
                        jsonObject.getString("name"),
                        jsonObject.getString("data")
                    )
                }
                // The broadcast is sent whether or not a listener is set.
                sendCommandCallbackBroadcast(
                    jsonObject.getString("name"),
                    jsonObject.getString("data")
                )
            } else if (msg.what == MSG_COMMAND_NO_RESPONSE) {
                if (connectListener != null) {
                    connectListener!!.onCommandNoResponse(msg.obj.toString())
                }
                sendCommandNoResponseBroadcast(msg.obj.toString())
            } else if (msg.what == MSG_DISCONNECTED) {
                if (connectListener != null) {
                    connectListener!!.onDisconnected()
                }
            } else if (msg.what == MSG_CONNECT_FAILED) {
                if (connectListener != null) {
                    connectListener!!.onConnectFailure(msg.obj.toString())
                }
            }
        }
    }

    /**
     * 对数据进行处理并发送广播
     * @param data String
     */
    protected fun DataReceive(data: String) {
        // An empty result means there is nothing to deliver, so both the listener call and the
        // broadcast are skipped.
        val text = mScannerReceivedData.processData(data)
        if (SdkReceiveConfig.isAddChar) {
        }
        if (connectListener != null && text != "") {
            connectListener!!.onDataReceived(text)
        }
        if ("" != text) {
            sendDataBroadcast(text)
        }
    }

    /**
     * Order per byte: broadcast first, then the listener, then queueing for further processing.
     */
    private fun processReceivedRawData(b: Byte) {
        sendRawDataBroadcast(b)
        if (connectListener != null) {
            connectListener!!.onRawDataReceived(b)
        }
        dataProcessUnit.queue(b)
    }

    //=========================================接收到的原始数据、命令回调数据、电池数据发送广播===begin==================================
    /**
     * 发送接收到的数据广播
     * @param dataByte Byte
     */
    protected fun sendRawDataBroadcast(dataByte: Byte) {
        // The flag is read on every call, so switching it takes effect from the next event on.
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        intent.action = SdkBroadcastConfig.getRawDataAction
        // Uses the same extra key as sendDataBroadcast but holds a Byte, not a String; receivers
        // tell the two apart by action.
        intent.putExtra("GetData", dataByte)
        mContext.sendBroadcast(intent)
    }

    /**
     * 发送接收到的数据广播
     * @param data String
     */
    protected fun sendDataBroadcast(data: String) {
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        intent.action = SdkBroadcastConfig.getDataAction
        intent.putExtra("GetData", data)
        mContext.sendBroadcast(intent)
    }

    /**
     * 发送接收到命令回调的数据广播
     * @param name String
     * @param data String
     */
    protected fun sendCommandCallbackBroadcast(name: String, data: String) {
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        intent.action = SdkBroadcastConfig.getCommandCallBackAction
        intent.putExtra("GetCommandDisplayName", name)
        intent.putExtra("GetCommandResponse", data)
        mContext.sendBroadcast(intent)
    }

    /**
     * 发送接收到命令回调的错误信息广播
     * @param errorMessage String
     */
    protected fun sendCommandNoResponseBroadcast(errorMessage: String) {
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        intent.action = SdkBroadcastConfig.getCommandNoResponseAction
        intent.putExtra("GetErrorMessage", errorMessage)
        mContext.sendBroadcast(intent)
    }

    protected fun sendBatteryBroadcast(voltage: String, battery: String) {
        if (!SdkReceiveConfig.sendBroadcast) {
            return
        }
        val intent = Intent()
        intent.action = SdkBroadcastConfig.getBatteryDataAction
        intent.putExtra("GetBatteryVoltageData", voltage)
        intent.putExtra("GetBatteryPercentageData", battery)
        // Only this broadcast also reaches receivers in packages that are in the stopped state.
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        mContext.sendBroadcast(intent)
    }
    //=========================================接收到的原始数据、命令回调数据、电池数据发送广播===end================================
}
