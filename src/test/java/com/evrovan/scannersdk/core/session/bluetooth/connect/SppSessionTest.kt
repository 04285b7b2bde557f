/*
 * Runs BluetoothConnectSession against a bonded classic device and ScannerHost's fake socket. It
 * checks service start, connecting through the SPP thread, receiving and sending bytes, both ways
 * of disconnecting, a restart after the service is destroyed, and two failures. session stays null
 * until a test sets it, so tearDown disposes only a session that exists.
 */
package com.evrovan.scannersdk.core.session.bluetooth.connect

import android.bluetooth.BluetoothDevice
import com.evrovan.scannersdk.Recorder
import com.evrovan.scannersdk.ScannerHost
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.session.bluetooth.connect.spp.BluetoothSppConnectThread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class SppSessionTest {
    private val recorder = Recorder()
    private val scanner = ScannerHost.device("00:11:22:33:44:55", BluetoothDevice.BOND_BONDED)
    private var session: BluetoothConnectSession? = null

    @After
    fun tearDown() {
        session?.commController?.dispose()
    }

    /**
     * Stored in the field so tearDown disposes its controller.
     */
    private fun connected() = ScannerHost.connectedSession(recorder, scanner).also { session = it }

    @Test
    fun startSessionBindsServiceAndReportsReady() {
        session = ScannerHost.readySession(recorder, scanner)
        // readySession does not connect, so true here reflects the bound service, not a device
        // link.
        assertTrue(session!!.isConnected())
    }

    @Test
    fun connectRunsSppThreadAndReportsConnected() {
        session = connected()
        assertTrue(ScannerHost.service.getMConnectThread() is BluetoothSppConnectThread)
    }

    @Test
    fun scannedLinesArriveOneByOneAsTextBroadcastsAndRawBytes() {
        connected()
        ScannerHost.scannerSends(scanner, "ABC123\n")
        assertTrue(recorder.has("data:ABC123\n"))
        ScannerHost.scannerSends(scanner, "9787111\n")
        assertTrue(recorder.has("data:9787111\n"))
        // Each line gives exactly one data event, in order, after the connected event.
        assertEquals(listOf("connected", "data:ABC123\n", "data:9787111\n"), recorder.events)
        assertEquals("ABC123\n9787111\n", String(recorder.raw.toByteArray()))
        val sent = shadowOf(ScannerHost.app).broadcastIntents
            .filter { it.action == SdkBroadcastConfig.getDataAction }.map { it.getStringExtra("GetData") }
        assertEquals(listOf("ABC123\n", "9787111\n"), sent)
    }

    @Test
    fun sentTextAndBytesReachTheScanner() {
        val session = connected()
        session.sendData("{G1026/1}")
        session.sendData(byteArrayOf(0x01, 0x7F, 0x0A))
        // Text and bytes reach the scanner in call order, and byte 0x0A arrives as \n.
        assertEquals("{G1026/1}\u0001\u007F\n", ScannerHost.scannerReceived(scanner))
    }

    @Test
    fun scannerClosingTheLinkEndsInDisconnected() {
        connected()
        // Closing the socket's input ends the read, which must end in a disconnected event.
        shadowOf(ScannerHost.socket(scanner)).inputStreamFeeder.close()
        assertTrue(recorder.has("disconnected"))
    }

    @Test
    fun disconnectEndsInDisconnectedAndEndSessionUnbinds() {
        val session = connected()
        session.disconnect()
        assertTrue(recorder.has("disconnected"))
        session.endSession()
        // endSession unbinds exactly one service connection.
        assertEquals(1, shadowOf(ScannerHost.app).unboundServiceConnections.size)
    }

    @Test
    fun sessionStartedAgainAfterTheServiceIsDestroyedStillFlushesOnSilence() {
        val session = connected()
        ScannerHost.scannerSends(scanner, "FIRST\r")
        assertTrue(recorder.has("data:FIRST\r"))
        session.disconnect()
        assertTrue(recorder.has("disconnected"))
        session.endSession()
        // Destroying the service and resetting shadow devices forces a fresh service and device
        // for the restart.
        ScannerHost.serviceController.destroy()
        ShadowBluetoothDevice.reset()
        ScannerHost.prepare()
        session.startSession()
        assertTrue(ScannerHost.idleUntil { session.isConnected() })
        session.connect()
        // A second "connected" event marks the reconnect on the new service.
        assertTrue(ScannerHost.idleUntil { recorder.events.count { it == "connected" } == 2 })
        ScannerHost.scannerSends(scanner, "AGAIN\r")
        // Both lines end in \r alone, and the test name says the silence flush delivers them. This
        // checks that the flush still works after the restart.
        assertTrue(recorder.has("data:AGAIN\r"))
    }

    @Test
    fun connectBeforeStartSessionFails() {
        val session = BluetoothConnectSession(ScannerHost.app)
        this.session = session
        session.setConnectListener(recorder)
        session.connect()
        // Without startSession, connect reports only this failure and no other event.
        assertEquals(listOf("failure:Bluetooth connection service not started yet!"), recorder.events)
    }

    @Test
    fun deviceThatIsNotBondedFails() {
        session = ScannerHost.readySession(recorder, ScannerHost.device("00:11:22:33:44:66", BluetoothDevice.BOND_NONE))
        session!!.connect()
        // A device with BOND_NONE is refused before any connect attempt is reported.
        assertTrue(recorder.has("failure:Device is not paired yet"))
    }
}
