/*
 * Tracks the bound BluetoothConnectService: the bind callback unwraps the service from its binder
 * and the disconnect callback clears it, so isRunning is true only while a service is bound. The
 * binder must be a BluetoothConnectServiceBinder, or the cast throws.
 */
package com.evrovan.scannersdk.core.session.bluetooth.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class BluetoothServiceConnection : ServiceConnection {
    /**
     * The bound service, null until the bind completes.
     */
    var service: BluetoothConnectService? = null
        private set

    val isRunning: Boolean
        get() = service != null

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = (binder as BluetoothConnectService.BluetoothConnectServiceBinder).getService()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }
}
