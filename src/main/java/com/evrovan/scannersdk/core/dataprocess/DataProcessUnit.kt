/*
 * Collects bytes from a communication controller into a buffer and cuts them into messages: on a
 * line feed, after 300 ms without new bytes, or, when no listener is set, on every byte if the
 * charset code is 1 and otherwise on byte 4. A daemon thread polls the shared buffer and the time
 * of the last byte to find the silent gaps. Each cut message is copied into a DataEntry and handed
 * to a WorkQueue, whose handler decodes it with the configured or guessed charset. The decoded
 * string goes to the first listener that is set (validate, then read, then config); only when none
 * is set is it sent, optionally as hex, to the controller's onDataReceived.
 */
package com.evrovan.scannersdk.core.dataprocess

import cn.jimex.fms.support.utils.SdkLogUtils
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnConfigDataListener
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnReadDataListener
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnValidateDataListener
import com.evrovan.scannersdk.support.basic.IDisposable
import com.evrovan.scannersdk.support.encoding.EncodingUtils
import com.evrovan.scannersdk.support.utils.ByteUtils
import com.evrovan.scannersdk.support.utils.SdkStringUtils
import com.evrovan.scannersdk.support.utils.UserWorkEventHandler
import com.evrovan.scannersdk.support.utils.WorkQueue
import java.nio.charset.Charset
import java.util.Vector

internal class DataProcessUnit(private val commController: BaseCommController) : IDisposable {


    private val TAG = "GScan_DataProcessUnit"
    /**
     * Bytes of the message being built; queue fills it and prepareDataToSend copies and clears it.
     */
    private val byteBuffer = Vector<Byte>()
    /**
     * True while queue runs, so the polling thread does not flush the buffer in the middle of a
     * queue call.
     */
    private var suspendAutoSendData = false
    @Volatile
    private var lastReceivedTime: Long = 0
    /**
     * In milliseconds: if the last byte arrived at t=1000, the polling thread flushes once the
     * clock passes 1300.
     */
    private val RECEIVED_THRESHOLD = 300 // 数据报文接收间隔阈值
    private var mExit = false
    /**
     * Cleared by any byte that ByteUtils.isRegularAscii rejects and set back to true on each
     * flush, so it describes only the current message.
     */
    private var mIsAllRegularAscii = true //是否都是正常小于127的ASCII码的内容
    private val sendDataQueue: WorkQueue
    private val mSendDataThread: Thread


    /**
     * Snapshot of one message, so bytes that arrive later cannot change what gets decoded.
     */
    private class DataEntry {
        internal var sendEnterKey = false
        internal var allRegularAscii = false
        internal var dataToSend: List<Byte>? = null
    }


    init {

        val sendDataHandler = object : UserWorkEventHandler {
            override fun doWork(data: Any) {
                try {
                    composeData(data as DataEntry)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }
        // composeData runs from this handler; any exception it throws is printed and that message
        // is dropped.
        this.sendDataQueue = WorkQueue(sendDataHandler)

        /**
         * 收到连续数据之后，会智能的发送到接收数据事件上
         */
        mSendDataThread = Thread {
            while (!mExit) {
                // With nothing to flush, or with queue running, sleep 2 ms and poll again.
                if (byteBuffer.isEmpty() || suspendAutoSendData) {
                    try {
                        Thread.sleep(2)
                    } catch (ignored: Exception) {
                    }

                    continue
                }
                try {
                    //超过RECEIVED_THRESHOLD毫秒没有接收到数据，则发送
                    if (System.currentTimeMillis() - lastReceivedTime > RECEIVED_THRESHOLD) {
                        // The message ends by silence, so no line feed is appended to it.
                        prepareDataToSend(false)
                    } else {
                        try {
                            Thread.sleep(1)
                        } catch (ignored: Exception) {
                        }

                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
        // Daemon so the loop does not keep the JVM running; otherwise it ends only once mExit is
        // set.
        this.mSendDataThread.isDaemon = true
        this.mSendDataThread.start()
    }

    /**
     * True once the polling thread has left its loop.
     */
    fun isDestroyed(): Boolean {
        return !mSendDataThread.isAlive
    }

    /**
     * 接收一个字节，遇到换行符时立即发送缓冲区内容
     */
    @Synchronized
    fun queue(byteChar: Byte) {
        // Reset at the end even after an exception, because the catch block swallows the
        // exception.
        suspendAutoSendData = true
        try {
            // The line feed itself is not stored; sendEnterKey makes composeData append '\n' to
            // the decoded text.
            if (byteChar.toInt() == 10) {
                prepareDataToSend(true)
            } else {
                if (SdkReceiveConfig.logDataTransaction) {
                    SdkContext.logger?.logDataTransaction("Received Byte:" + byteChar + " Data:" + String(byteArrayOf(byteChar), Charsets.UTF_8))
                }
                if (!ByteUtils.isRegularAscii(byteChar)) {
                    mIsAllRegularAscii = false
                }
                byteBuffer.add(byteChar)

                // With no listener set, charset code 1 sends each byte as its own message; under
                // other codes, byte 4 sends the buffer including that byte.
                if (isRegularOutputMode && (isAsciiCharset || byteChar.toInt() == 4)) {
                    prepareDataToSend(false)
                }
            }

            // Set after every byte, line feeds included, so the polling thread measures silence
            // from the last byte.
            lastReceivedTime = System.currentTimeMillis()
        } catch (ex: Exception) {
            SdkLogUtils.e(ex, TAG)
            ex.printStackTrace()
        }

        suspendAutoSendData = false
    }

    @Synchronized
    private fun prepareDataToSend(sendNewLineChar: Boolean) {
        // Locks the Vector as well, so copying and clearing it happen as one step.
        synchronized(byteBuffer) {
            if (SdkReceiveConfig.logDataTransaction && sendNewLineChar) {
                SdkContext.logger?.logDataTransaction("Send Data:" + sendNewLineChar)
            }
            val entry = DataEntry()
            entry.allRegularAscii = mIsAllRegularAscii
            mIsAllRegularAscii = true
            val bytesSend = Vector<Byte>()
            // Copied before the clear so the entry keeps its bytes; a line feed on an empty buffer
            // still queues an entry with no bytes, which decodes to just "\n".
            bytesSend.addAll(byteBuffer)
            entry.sendEnterKey = sendNewLineChar
            entry.dataToSend = bytesSend
            sendDataQueue.enQueue(entry)
            byteBuffer.clear()
        }
    }

    @Synchronized
    private fun composeData(dataEntry: DataEntry) {
        // prepareDataToSend always sets dataToSend, so the !! holds for queued entries.
        val buffer = ByteUtils.toPrimitives(dataEntry.dataToSend!!.toTypedArray())
        var encoding = "UTF-8"
        // This lookup runs even in auto mode (code 0), but its result is used only for the other
        // codes.
        val globalOutputEncoding = SdkReceiveConfig.charsetJavaName[SdkReceiveConfig.currentCharsetCode]
        //在auto模式下(All为Auto的别名)
        if (SdkReceiveConfig.currentCharsetCode == 0) {
            //当全部都是小于127的ASCII码时，内部全部使用UTF-8编码
            if (dataEntry.allRegularAscii) {
                encoding = "UTF-8"
            } else {
                // 先猜测一下编码格式
                encoding = EncodingUtils.guessEncoding1(buffer)
            }
        } else {
            encoding = globalOutputEncoding
        }


        // An unknown charset name throws here; the handler prints the exception and the message is
        // lost.
        val charset = Charset.forName(encoding)
        var aString = String(buffer, charset)
        if (dataEntry.sendEnterKey) {
            aString += '\n'
        }


        // analyse returns false once a listener has taken the string, so only data that no
        // listener took reaches the controller.
        if (analyse(aString)) {
            //以16进制形式输出
            if (SdkReceiveConfig.isPresentHex) {
                // Converts the whole string, including any appended line feed.
                aString = SdkStringUtils.str2Hex(aString)
                dispatchData(aString)
            } else {
                dispatchData(aString)
            }
        }
    }


    private val isAsciiCharset: Boolean
        get() = SdkReceiveConfig.currentCharsetCode == 1

    /**
     * Only sets the flag; the polling thread stops on its next check of the loop condition.
     */
    override fun dispose() {
        mExit = true
    }

    /**
     * 输出处理完后的数据
     */
    fun dispatchData(data: String) {
        commController.onDataReceived(data)
    }

    /*判断是否为单纯追加模式*/
    val isRegularOutputMode: Boolean
        get() = onValidateListener == null && onReadListener == null && onConfigListener == null

    /**
     * Only the first non-null listener receives the string, and any listener at all makes the
     * result false.
     */
    fun analyse(data: String): Boolean {
        if (onValidateListener != null) {
            onValidateListener?.Validate(data)
            return false
        } else if (onReadListener != null) {
            onReadListener?.Read(data)
            return false
        } else if (onConfigListener != null) {
            onConfigListener?.ConfigData(data)
            return false
        }
        return true
    }


    /**
     * Setting any of these ends regular output mode, so queue stops flushing on single bytes.
     */
    var onValidateListener: OnValidateDataListener? = null
    var onConfigListener: OnConfigDataListener? = null
    var onReadListener: OnReadDataListener? = null

}
