/*
 * Plays the host's side of a scanner connection under Robolectric. It grants permissions,
 * registers BluetoothConnectService for binding and builds shadowed devices. It feeds and reads
 * the shared SPP socket in place of a real scanner. Tests call prepare, or readySession, which
 * calls it, and then drive the main looper with idleUntil because session callbacks run there.
 * Recorder stores the listener events as strings, so a test can wait for one by name.
 */
package com.evrovan.scannersdk

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.SessionListener
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession
import com.evrovan.scannersdk.core.session.bluetooth.service.BluetoothConnectService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.UUID

/**
 * The host's part under Robolectric: what Android and the scanner itself would do.
 */
object ScannerHost {
    /**
     * The well-known Serial Port Profile UUID, which socket() uses to ask for the RFCOMM socket.
     */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

    val app: Application
        get() = RuntimeEnvironment.getApplication()

    val adapter: BluetoothAdapter
        get() = BluetoothAdapter.getDefaultAdapter()

    /**
     * Grants the Bluetooth permissions and makes BluetoothConnectService bindable.
     */
    lateinit var serviceController: ServiceController<BluetoothConnectService>

    val service: BluetoothConnectService
        get() = serviceController.get()

    fun prepare() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        // create() runs the service's onCreate, so service is usable before onBind below.
        serviceController = Robolectric.buildService(BluetoothConnectService::class.java).create()
        val intent = Intent(app, BluetoothConnectService::class.java)
        // A bind to this component name then returns the service's own binder, so a bind succeeds
        // without a real service start.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, BluetoothConnectService::class.java), service.onBind(intent))
    }

    /**
     * A session as an app starts it, with the service bound and the session ready.
     */
    fun readySession(listener: CommunicateListener, device: BluetoothDevice?): BluetoothConnectSession {
        // prepare runs again for each session, building a fresh service and resetting the bind
        // mapping.
        prepare()
        val session = BluetoothConnectSession(app)
        session.bluetoothDeviceToConnect = device
        session.setConnectListener(listener)
        var ready = false
        session.sessionListener = object : SessionListener {
            override fun onSessionReady(session: IConnectSession) { ready = true }
            override fun onSessionStartTimeOut(session: IConnectSession) {}
        }
        session.startSession()
        // Fails with "session not ready" if onSessionReady does not arrive within idleUntil's
        // five-second default.
        check(idleUntil { ready }) { "session not ready" }
        return session
    }

    fun connectedSession(recorder: Recorder, device: BluetoothDevice): BluetoothConnectSession {
        val session = readySession(recorder, device)
        session.connect()
        // has() runs the looper while it waits, since onConnected is delivered on the main thread.
        check(recorder.has("connected")) { "not connected" }
        return session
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
        // Writes to the feeder end of the socket's input stream, so reads from that socket return
        // these bytes; flush makes them available at once.
        shadowOf(socket(device)).inputStreamFeeder.apply { write(text.toByteArray()); flush() }
    }

    /**
     * What the SDK has written to the scanner so far.
     */
    fun scannerReceived(device: BluetoothDevice): String {
        val sink = shadowOf(socket(device)).outputStreamSink
        // Reads only what is buffered now and consumes it, so a later call returns only later
        // writes; the bytes decode with the default charset.
        return String(sink.readNBytes(sink.available()))
    }

    /**
     * Runs the main looper until the condition holds or timeoutMs pass.
     */
    fun idleUntil(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        // Each pass runs the due main-looper tasks, checks the condition, then sleeps 10 ms so
        // that background threads can post more work.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        // A last check after the deadline; with timeoutMs 0 the loop is skipped and only this
        // check runs.
        return condition()
    }
}

/**
 * Records what the SDK reports, in order.
 */
class Recorder : CommunicateListener {
    /**
     * Named events in arrival order; raw bytes are kept apart in raw, one entry per byte.
     */
    val events = ArrayList<String>()
    val raw = ArrayList<Byte>()

    override fun onConnected() { events += "connected" }
    override fun onConnectFailure(errorMessage: String) { events += "failure:$errorMessage" }
    override fun onDisconnected() { events += "disconnected" }
    override fun onDataReceived(data: String) { events += "data:$data" }
    override fun onRawDataReceived(data: Byte) { raw += data }
    override fun onRawDataReceiveError(errorMessage: String, source: String) { events += "rawError:$errorMessage" }
    override fun onCommandCallback(name: String, data: String) { events += "command:$name:$data" }
    /**
     * The message is dropped, so tests can only check that a no-response happened.
     */
    override fun onCommandNoResponse(errorMessage: String) { events += "noResponse" }
    override fun onBatteryDataReceived(voltage: String, percentage: String) { events += "battery:$voltage:$percentage" }

    /**
     * Returns true as soon as the event has been recorded, or false after five seconds.
     */
    fun has(event: String) = ScannerHost.idleUntil { event in events }
}
