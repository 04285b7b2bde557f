/*
 * Drives the BLE path of BluetoothConnectSession against Robolectric's shadow GATT. gatt()
 * connects a session, waits for the connect thread to open a GATT, gives it service fff0 with
 * notify characteristic fff1 and write characteristic fff2, and wraps the SDK's GATT callback.
 * Tests then fire connection, notification and disconnection events and check Recorder events and
 * written bytes. answerLater and answer() hold back a write-completion callback, so a test can
 * check that sends wait for it.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import com.evrovan.scannersdk.Recorder
import com.evrovan.scannersdk.ScannerHost
import com.evrovan.scannersdk.core.session.bluetooth.connect.ble.BluetoothLeConnectThread
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BleSessionTest {
    private val address = "00:11:22:33:44:77"
    private val recorder = Recorder()
    private val scanner = ScannerHost.device(address, BluetoothDevice.BOND_NONE, BluetoothDevice.DEVICE_TYPE_LE)
    private val notify = BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private val write = BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
    private lateinit var session: BluetoothConnectSession

    /**
     * When set, the scanner answers each write only on answer(), and the GATT refuses writes until
     * then, as a device's GATT does.
     */
    private var answerLater = false
    /**
     * Only one deferred callback is kept; a later deferral replaces it.
     */
    private var unanswered: (() -> Unit)? = null
    private lateinit var scannerGatt: BluetoothGatt

    /**
     * Expands a 16-bit UUID into the Bluetooth base UUID.
     */
    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")

    @After
    fun tearDown() {
        session.commController.dispose()
    }

    /**
     * The session connected to the scanner's GATT, before the connection callback.
     */
    private fun gatt(notifyAllowed: Boolean = true): BluetoothGatt {
        session = ScannerHost.readySession(recorder, scanner)
        session.connect()
        assertTrue(ScannerHost.idleUntil { shadowOf(scanner).bluetoothGatts.isNotEmpty() })
        Thread.sleep(200) // the connect thread keeps the GATT it got
        val gatt = shadowOf(scanner).bluetoothGatts[0]
        val service = BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        // 2902 is the Client Characteristic Configuration descriptor, which the SDK writes to turn
        // notifications on.
        notify.addDescriptor(BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(notify)
        service.addCharacteristic(write)
        shadowOf(gatt).addDiscoverableService(service)
        // Without this, turning on notification fails, which the notification failure test relies
        // on.
        if (notifyAllowed) shadowOf(gatt).allowCharacteristicNotification(notify)
        scannerGatt = gatt
        // Robolectric reports a disconnect again while it is reporting it; a device reports it once.
        val sdkCallback = shadowOf(gatt).gattCallback
        shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
            var disconnected = false
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && disconnected) return
                // A connected state clears the flag, so a later disconnect is passed on again.
                disconnected = newState == BluetoothProfile.STATE_DISCONNECTED
                sdkCallback.onConnectionStateChange(gatt, status, newState)
            }
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = sdkCallback.onServicesDiscovered(gatt, status)
            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) =
                sdkCallback.onCharacteristicChanged(gatt, characteristic)
            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                answerNowOrLater { sdkCallback.onDescriptorWrite(gatt, descriptor, status) }
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
                answerNowOrLater { sdkCallback.onCharacteristicWrite(gatt, characteristic, status) }
        })
        return gatt
    }

    private fun answerNowOrLater(callback: () -> Unit) {
        if (!answerLater) return callback()
        unanswered = callback
        // While a callback is held, the GATT refuses further writes as busy.
        shadowOf(scannerGatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY)
    }

    private fun answer() {
        shadowOf(scannerGatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS)
        // Must follow a deferral; the held callback is run only after writes succeed again.
        unanswered!!()
    }

    private fun written() = String(shadowOf(scannerGatt).latestWrittenBytes)

    /**
     * java.util.Timer names its threads "Timer-" plus a number, so this lists the live timer
     * threads.
     */
    private fun timerThreads() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") && it.isAlive }

    private fun scannerNotifies(gatt: BluetoothGatt, text: String) {
        notify.value = text.toByteArray()
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify)
    }

    @Test
    fun connectionCallbackReportsConnected() {
        shadowOf(gatt()).notifyConnection(address)
        assertTrue(recorder.has("connected"))
        assertTrue(ScannerHost.service.getMConnectThread() is BluetoothLeConnectThread)
    }

    @Test
    fun notificationsArriveAsTextLines() {
        val gatt = gatt()
        shadowOf(gatt).notifyConnection(address)
        scannerNotifies(gatt, "ABC123\n")
        assertTrue(recorder.has("data:ABC123\n"))
        scannerNotifies(gatt, "9787111\n")
        assertTrue(recorder.has("data:9787111\n"))
        assertEquals("ABC123\n9787111\n", String(recorder.raw.toByteArray()))
    }

    @Test
    fun sendDataWaitsUntilTheNotifyChannelIsOnAndWritesFff2() {
        val gatt = gatt()
        val timers = timerThreads()
        answerLater = true
        // Data is sent before the connection callback, so it has to wait for the notify channel.
        session.sendData("{G1026/1}")
        shadowOf(gatt).notifyConnection(address)
        // The first write after connecting enables notification on the descriptor, not the data.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).latestWrittenBytes)
        // Releasing the descriptor write's completion lets the queued data go out to fff2.
        answer()
        assertTrue(ScannerHost.idleUntil { written() == "{G1026/1}" })
        assertEquals("{G1026/1}", String(write.value))
        // Timer threads started during the send must all end.
        assertTrue(ScannerHost.idleUntil { (timerThreads() - timers.toSet()).isEmpty() })
    }

    @Test
    fun quickSendsEachWaitForTheScannersAnswer() {
        shadowOf(gatt()).notifyConnection(address)
        answerLater = true
        session.sendData("{G1026/1}")
        // The second send runs on its own thread, since it is expected to block until the first is
        // answered.
        val second = Thread { session.sendData("{G1026/0}") }.apply { start() }
        Thread.sleep(200)
        // After 200 ms the second send has still not been written.
        assertEquals("{G1026/1}", written())
        answer()
        second.join()
        // Answering the first write lets the second through.
        assertEquals("{G1026/0}", written())
    }

    @Test
    fun gattDisconnectEndsInDisconnected() {
        val gatt = gatt()
        shadowOf(gatt).notifyConnection(address)
        shadowOf(gatt).notifyDisconnection(address)
        assertTrue(recorder.has("disconnected"))
    }

    @Test
    fun disconnectFromTheAppEndsInDisconnected() {
        shadowOf(gatt()).notifyConnection(address)
        assertTrue(recorder.has("connected"))
        session.disconnect()
        assertTrue(recorder.has("disconnected"))
    }

    @Test
    fun notificationsThatCannotBeSetUpFailTheConnection() {
        shadowOf(gatt(notifyAllowed = false)).notifyConnection(address)
        // A failed notification setup reports this failure and then a disconnect.
        assertTrue(recorder.has("failure:Config LE Notification failed!"))
        assertTrue(recorder.has("disconnected"))
    }

    @Test
    fun failureStatusReportsConnectFailure() {
        val gatt = gatt()
        // Status 133 with a disconnected state is reported as a failure that includes the status.
        shadowOf(gatt).gattCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED)
        assertTrue(recorder.has("failure:[GS]Devcie disconnected with status:133"))
    }
}
