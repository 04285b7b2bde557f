/*
 * A bound Android service that owns the current connect thread and starts a new one for a chosen
 * Bluetooth device. Clients bind, get the service through the binder, and must set the comm
 * controller before calling connectDevice(). connectDevice() first stops any live thread, then
 * picks the device and the SPP or BLE thread class, and starts that thread as a daemon. The
 * connect thread and the controller are kept in the BasicService base class.
 */
package com.evrovan.scannersdk.core.session.bluetooth.service

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.service.BasicService
import com.evrovan.scannersdk.core.pref.BluetoothReferences
import com.evrovan.scannersdk.core.session.bluetooth.connect.ble.BluetoothLeConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import com.evrovan.scannersdk.core.session.bluetooth.utils.BluetoothCtrl

class BluetoothConnectService : BasicService() {

    // Binder given to clients
    private val myBinder = BluetoothConnectServiceBinder()

    /**
     * Class used for the client Binder.
     */
    inner class BluetoothConnectServiceBinder : Binder() {
        // Return this instance of BluetoothConnectService so clients can call public methods
        fun getService(): BluetoothConnectService = this@BluetoothConnectService
    }

    /**
     * Every client gets the same binder, and so the same service instance.
     */
    override fun onBind(intent: Intent): IBinder {
        return myBinder
    }

    /**
     * Must be called before connectDevice(), which dereferences the controller with !!.
     */
    fun setCommController(commController: BaseCommController) {
        super.setMCommController(commController)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onDestroy() {
        // The controller is disposed before the service stops, so it is shut down while the
        // service is still alive.
        getMCommController()?.dispose()
        stopService()
        stopSelf()
        super.onDestroy()
    }

    fun connectDevice(btDevice: BluetoothDevice? = null): Boolean {


        // stop a running thread
        Log.d("BLE_DEBUG", "Connect to device")
        // A live old thread is told to disconnect, and the method then polls every 100 ms for it
        // to die.
        if (getMConnectThread() != null && getMConnectThread()!!.isAlive) {
            this.disconnect()

            val startTime = System.currentTimeMillis()
            while (true) {
                // successfully disconnected
                if (getMConnectThread()!!.isAlive == false) {
                    break
                }

                Thread.sleep(100)

                // The check runs after each 100 ms sleep, so a thread that never dies is waited on
                // for about ten rounds (just over 1 s). The method then goes on anyway, and the
                // old thread may still be running.
                if (System.currentTimeMillis() - startTime > 1_000) {
                    // Disconnect Timeout
                    Log.d("BLE_DEBUG", "Disconnect Timeout")
                    break
                }
            }
        }


        // A null argument falls back to the device that BluetoothCtrl reports as selected; if that
        // is also null, no thread is made.
        val connectToDevice = btDevice ?: BluetoothCtrl.getSelectedBluetoothDevice()


        var isBle = false
        // The device type is read only on API 18 and up; below that, isBle stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isBle = connectToDevice?.type == BluetoothDevice.DEVICE_TYPE_LE
        }

        if (connectToDevice != null) {
            // 2: SPP device type
            if (BluetoothReferences.getSelectedBluetoothDeviceType() == 2L && !isBle
            ) {
                // SPP is used only when the stored type is 2 and the device is not LE. For
                // example, type 2 with an LE device goes to the BLE thread, as does any other
                // stored type.
                setMConnectThread(
                    BluetoothSppConnectThread(
                        this,
                        connectToDevice,
                        getMCommController()!!
                    )
                )
            }
            else {
                setMConnectThread(
                    BluetoothLeConnectThread(
                        this,
                        connectToDevice,
                        getMCommController()!!
                    )
                )
            }

            // As a daemon thread, it does not keep the process alive on its own.
            if (getMConnectThread() != null) getMConnectThread()!!.isDaemon = true
            if (getMConnectThread() != null) getMConnectThread()!!.start()

            // Returns true once a thread has been started, not once it has connected; the outcome
            // arrives later through the controller.
            return true
        }

        return false
    }



    override fun onUnbind(intent: Intent): Boolean {
        // All clients have unbound with unbindService()
        return super.onUnbind(intent)
    }
}
