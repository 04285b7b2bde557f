/*
 * Opens a Bluetooth Serial Port Profile link to one device on its own thread and keeps watch over
 * it until it drops. run() first calls startDevice(), which makes an RFCOMM socket (secure or
 * insecure, per SdkContext), connects it, and takes its streams into the inherited fields. It then
 * starts a BluetoothSppDataReceiveThread on those streams and polls every 500 ms while that thread
 * and the socket stay up. Every failure or end of link is reported to the shared
 * BaseCommController, and dispose() tears down the receive thread, streams and socket in that
 * order.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect.spp

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Build
import android.util.Log

import cn.jimex.applibrary.common.utils.SdkUtils
import cn.jimex.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.connect.ConnectThread

import java.io.IOException
import java.util.UUID

class BluetoothSppConnectThread(context: Context, device: BluetoothDevice, commController: BaseCommController) :
    ConnectThread(context, commController) {

    /**
     * Stays null until startDevice() creates a socket; dispose() closes it but does not clear the
     * field.
     */
    protected var mBluetoothSocket: BluetoothSocket? = null
    protected var mBluetoothDevice : BluetoothDevice? = device

    // Standard Serial Port Profile UUID
    private val MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    private val TAG = "BTSppConnectThread"

    private var mDataReceiveThread: BluetoothSppDataReceiveThread? = null

    companion object {
        var Address: String? = null
    }

    /**
     * Called when start device.
     */
    @SuppressLint("MissingPermission")
    private fun startDevice(): Boolean {
        // connect bluetooth device
        if (mBluetoothDevice!!.bondState == BluetoothDevice.BOND_NONE && !SdkContext.performInsecureSppConnection) {
            // the device is not paired yet
            mCommController.onConnectFailed("Device is not paired yet")
            // Reached only when the device is unbonded and insecure mode is off; a bonded or
            // bonding device, or any device in insecure mode, goes on to create a socket.
            return false
        }

        // get bluetooth socket instance
        try {
            // The same SdkContext flag that relaxes the bond check picks the insecure socket, so
            // both steps always agree on the mode.
            mBluetoothSocket =
                if (SdkContext.performInsecureSppConnection) mBluetoothDevice!!.createInsecureRfcommSocketToServiceRecord(
                    MY_UUID
                )
                else mBluetoothDevice!!.createRfcommSocketToServiceRecord(MY_UUID)
        } catch (e: IOException) {
            e.printStackTrace()
            // Nothing is open yet, so the method just reports the failure with the "[GS]" prefix
            // and does not call dispose().
            this.sendConnectionFailedMessage("Socket init failed " + SdkUtils.getErrorMessage(e))
            return false
        }

        // connect() blocks this thread until the link is up or an IOException is thrown.
        try {
            // Make a connection to the BluetoothSocket
            mBluetoothSocket!!.connect()
        } catch (e: IOException) {
            e.printStackTrace()
            // The fallback first closes the failed socket, logging and ignoring any close error,
            // and then builds a second socket.
            try {
                try {
                    if (mBluetoothSocket != null) {
                        mBluetoothSocket!!.close()
                    }
                } catch (ee: Exception) {
                    ee.printStackTrace()
                }


                // fallback
                SdkLogUtils.e("trying fallback...")

                // Looks up createRfcommSocket(int) on the device's runtime class and invokes it
                // with 1; a missing method, a failed invoke or a failed connect all land in the
                // catch below.
                val m = mBluetoothDevice!!.javaClass.getMethod(
                    "createRfcommSocket",
                    Integer.TYPE
                )
                mBluetoothSocket =
                    m.invoke(mBluetoothDevice, Integer.valueOf(1)) as BluetoothSocket
                mBluetoothSocket!!.connect()

            } catch (e3: Exception) {
                e3.printStackTrace()
                this.sendConnectionFailedMessage("Connection failed " + SdkUtils.getErrorMessage(e3))
                try {
                    // Closes whichever socket the field holds at that moment and clears the field;
                    // if the close itself fails, a second failure message is sent.
                    mBluetoothSocket!!.close()
                    mBluetoothSocket = null
                } catch (e2: IOException) {
                    e2.printStackTrace()
                    this.sendConnectionFailedMessage("Socket close failed")
                }

                return false
            }

        }


        try {
            // These inherited stream fields are what the receive thread reads and writes and what
            // dispose() later closes.
            mInputStream = mBluetoothSocket!!.inputStream
            // The packet size properties are read only on API 23 and up; on older devices the
            // fields are left as they were.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) mMaxReceivePacketSize = mBluetoothSocket!!.maxReceivePacketSize
        } catch (e: IOException) {
            e.printStackTrace()
            this.sendConnectionFailedMessage("Get input stream failed")
            // This dispose() also closes the socket, and when that close succeeds the controller
            // gets onDisconnected right after onConnectFailed.
            dispose()
            return false
        }

        try {
            mOutputStream = mBluetoothSocket!!.outputStream
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) mMaxTransmitPacketSize = mBluetoothSocket!!.maxTransmitPacketSize
        } catch (e: Exception) {
            this.sendConnectionFailedMessage("Get output stream failed")
            dispose()
            return false
        }
        // Returns true only when the socket is connected and both streams are set.
        return true
    }

    override fun run() {
        // if got the available device
        if (!startDevice()) return
        // The receive thread is created only after startDevice() succeeds, so it always gets
        // non-null streams from a connected socket.
        mDataReceiveThread = BluetoothSppDataReceiveThread(
            mInputStream, mOutputStream,
            mCommController
        )
        mDataReceiveThread!!.start()

        // onConnected is sent after the receive thread has started, so data arriving straight away
        // already has a reader.
        this.mCommController.onConnected()

        // loop
        while (mDataReceiveThread != null && mDataReceiveThread!!.isAlive && !mDataReceiveThread!!.isStop) {
            // The loop ends when the receive thread dies or is flagged stopped, or when the socket
            // reports it is not connected. For example, if the link drops, the next check (at most
            // about 500 ms later) breaks out and dispose() runs.
            try {
                // socket is disconnected
                if (mBluetoothSocket != null && mBluetoothSocket!!.isConnected == false) {
                    break
                }

                Thread.sleep(500)

            } catch (e: InterruptedException) {
                // An interrupt is only logged and the loop goes on, so interrupting this thread
                // does not end it by itself.
                e.printStackTrace()
            }

        }

        // dispose device
        dispose()
    }

    override fun dispose(): Boolean {

        try {
            // The stop flag is set first and the thread gets 10 ms to notice it; only if it is
            // still alive is it interrupted.
            if (mDataReceiveThread != null) mDataReceiveThread!!.setStop(true)

            Thread.sleep(10)

            if (mDataReceiveThread != null) {
                // interrupt the receive thread if it is still running
                if (mDataReceiveThread!!.isAlive) mDataReceiveThread!!.interrupt()
                // clear thread
                mDataReceiveThread = null
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // close inputStream and outputStream
        try {
            // Stream close errors are swallowed so that the socket close below still runs.
            if (mInputStream != null) {
                mInputStream?.close()
                mInputStream = null
            }
        } catch (e: Exception) {
        }

        try {
            if (mOutputStream != null) {
                mOutputStream?.flush()
                mOutputStream?.close()
                mOutputStream = null
            }
        } catch (e: Exception) {
        }

        // close socket
        try {
            mBluetoothSocket?.close()
        } catch (e: Exception) {
            Log.e(TAG, "close() of connect socket failed", e)
            // When the socket close throws, the method returns false and onDisconnected is not
            // sent.
            return false
        }

        this.mCommController.onDisconnected()

        return true
    }


    private fun sendConnectionFailedMessage(message: String) {
        // Every failure reported through this helper carries the "[GS]" prefix.
        this.mCommController.onConnectFailed("[GS]" + message)
    }

}
