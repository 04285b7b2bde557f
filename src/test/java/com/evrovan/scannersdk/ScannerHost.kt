package com.evrovan.scannersdk

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The host's part under Robolectric: what Android and the scanner itself would do.
 */
object ScannerHost {
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    val app: Application
        get() = RuntimeEnvironment.getApplication()

    val adapter: BluetoothAdapter
        get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * Grants the Bluetooth permissions and makes BluetoothConnectService bindable.
     */
    fun prepare(): BluetoothConnectService {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val service = Robolectric.setupService(BluetoothConnectService::class.java)
        val intent = Intent(app, BluetoothConnectService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BluetoothConnectService::class.java), service.onBind(intent))
        return service
    }

    fun device(address: String, bondState: Int, type: Int = BluetoothDevice.DEVICE_TYPE_CLASSIC): BluetoothDevice {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setBondState(bondState)
        shadowOf(device).setType(type)
        return device
    }

    /**
     * The SPP socket the SDK gets for this device (Robolectric hands out one shared socket).
     */
    fun socket(device: BluetoothDevice): BluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID)

    fun scannerSends(device: BluetoothDevice, text: String) {
        shadowOf(socket(device)).inputStreamFeeder.apply { write(text.toByteArray()); flush() }
    }

    /**
     * What the SDK has written to the scanner so far.
     */
    fun scannerReceived(device: BluetoothDevice): String {
        val sink = shadowOf(socket(device)).outputStreamSink
        return String(sink.readNBytes(sink.available()))
    }

    /**
     * Runs the main looper until the condition holds or timeoutMs pass.
     */
    fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        return condition()
    }
}
