/*
 * Manages one Bluetooth scanner session by binding BluetoothConnectService and routing connect,
 * disconnect and send calls to the service held by a BluetoothServiceConnection. startSession has
 * to run before connect or sendData: it builds the CommandController, binds the service and, when
 * a sessionListener is set, starts a background check. That check waits up to 30 seconds for the
 * service, then reports ready or timed out on the main thread. Connect failures are logged and
 * passed to the connect listener stored on commController. connect gives that controller to the
 * service before asking it to connect, and endSession unbinds and drops the connection.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.util.Log

import cn.jimex.fms.support.utils.SdkLogUtils

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.SessionListener
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothServiceConnection

/**
 * Bluetooth connection session
 */
class BluetoothConnectSession
(override val context: Context) : IConnectSession {
    // Created with the session, so a listener set before startSession also hears connect().
    override var commController: BaseCommController = BaseCommController(context)
        private set

    // Assigned only in startSession; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var commandController: CommandController
    private var mBtServiceConn: BluetoothServiceConnection? = null
    private var mServiceIntent: Intent? = null
    // Must be set before startSession, since the readiness check starts only when a listener is
    // present at that point.
    var sessionListener: SessionListener? = null
    // Handed to the service unchanged on each connect call, including when it is null.
    var bluetoothDeviceToConnect: BluetoothDevice? = null

    init {
        // The first session initializes the SDK context with its own context; later sessions reuse
        // it.
        if (!SdkContext.isInitialized) {
            SdkContext.initSdk(context)
        }
    }

    // False before startSession and after endSession, because the connection object is null then.
    override fun isConnected(): Boolean =
        this.mBtServiceConn?.isRunning ?: false


    // True as soon as a connection object exists, even before the service is delivered or when
    // binding failed.
    val isRunning: Boolean
        get() = mBtServiceConn != null

    override fun startSession() {
        // The service disposes its controller when destroyed; a session started again gets a new one.
        if (commController.dataProcessUnit.isDestroyed()) {
            commController = BaseCommController(context).also { it.connectListener = commController.connectListener }
        }
        commandController = CommandController(this)

        mServiceIntent = Intent(context, BluetoothConnectService::class.java)
        // Kept so the earlier binding can be released after the new bind call.
        val earlierConn = mBtServiceConn
        mBtServiceConn = BluetoothServiceConnection()

        val success = context.applicationContext.bindService(
            mServiceIntent!!,
            mBtServiceConn!!,
            Context.BIND_AUTO_CREATE
        )

        // Only the connect listener hears of a failed bind; the session listener is not told
        // directly.
        if (!success) {
            onConnectFailed("Bind bluetooth service failed")
        }
        // A session started again lets go of its earlier binding once the new one holds the service.
        if (earlierConn != null) context.applicationContext.unbindService(earlierConn)

        if (sessionListener != null) {
            // doInBackground ignores the argument.
            BluetoothServiceCheckTask().execute("")
        }
    }


    override fun endSession() {
        try {
            // Unbinding when never bound throws; that exception is swallowed. mBtServiceConn is
            // dropped, so isRunning is false afterwards and a second call does nothing.
            if (mBtServiceConn != null) {
                context.applicationContext.unbindService(mBtServiceConn!!)
                mBtServiceConn = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun connect() {
        if (!isRunning) {
            onConnectFailed("Bluetooth connection service not started yet!")
            return
        }

        // The service gets this session's controller before connecting, so connection events and
        // data reach the current controller.
        mBtServiceConn!!.service?.setCommController(commController)

        //turn on bluetooth
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (!bluetoothAdapter.isEnabled) {
            bluetoothAdapter.enable()
        }

        //Connect to device
        if (mBtServiceConn!!.service == null) {
            onConnectFailed("Bluetooth connection service not started yet!!")
        } else {
            mBtServiceConn!!.service?.connectDevice(bluetoothDeviceToConnect)
        }
    }

    override fun disconnect() {
        try {
            // Before startSession or after endSession the !! throws; that exception is caught and
            // only logged.
            mBtServiceConn!!.service?.disconnect()
        } catch (ex: Exception) {
            Log.e("BluetoothConnectSession", ex.toString())
        }
    }

    // Never throws; with no connect listener the failure is only logged.
    private fun onConnectFailed(errorMessage: String) {
        SdkLogUtils.logError("BluetoothConnectionSession", errorMessage)

        if (commController.connectListener != null) {
            commController.connectListener!!.onConnectFailure(errorMessage)
        }
    }

    // Stored on the current controller; startSession carries it over to any replacement
    // controller.
    fun setConnectListener(listener: CommunicateListener) {
        commController.connectListener = listener
    }


    override fun sendData(text: String) {
        // When no service is running the text is dropped silently.
        if (mBtServiceConn != null && mBtServiceConn!!.isRunning) {
            mBtServiceConn!!.service?.sendData(text)
        }
    }

    override fun sendData(data: ByteArray) {
        if (mBtServiceConn != null && mBtServiceConn!!.isRunning) {
            mBtServiceConn!!.service?.sendData(data)
        }
    }

    // Runs off the main thread and polls the connection every 50 ms until the service appears or
    // the timeout ends.
    internal inner class BluetoothServiceCheckTask : AsyncTask<String, Void, String>() {
        internal var serviceConnected = false

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: String): String {
            val startTime = System.currentTimeMillis()
            // If the service arrives after about 120 ms, the loop sleeps three times, sets the
            // flag and exits long before the 30000 ms limit.
            while (System.currentTimeMillis() - startTime < SESSION_START_TIMEOUT
                && !serviceConnected
            ) {
                if (mBtServiceConn?.service == null) {
                    try {
                        Thread.sleep(50)
                    } catch (e: Exception) {
                    }
                } else {
                    serviceConnected = true
                    break
                }
            }
            return "Done"
        }

        override fun onProgressUpdate(vararg values: Void) {
        }

        /**
         * Runs on the main thread and reports ready or timed out, but only when a session listener
         * exists at that moment.
         */
        override fun onPostExecute(result: String) {
            if (serviceConnected) {
                if (sessionListener != null) {
                    sessionListener!!.onSessionReady(this@BluetoothConnectSession)
                }
            } else {
                if (sessionListener != null) {
                    sessionListener!!.onSessionStartTimeOut(this@BluetoothConnectSession)
                }
            }
        }
    }

    companion object {
        const val SESSION_START_TIMEOUT = 30 * 1000  //30 seconds
    }
}
