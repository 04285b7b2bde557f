/*
 * A Robolectric test that runs a Bluetooth SPP scanner session end to end. It starts the session
 * and connects once the session is ready, switches the trigger on, and receives two scanned lines.
 * It then disconnects and ends the session. ScannerHost stands in for Android and the scanner, and
 * idleUntil runs the main looper between steps because the listener calls arrive there.
 */
package com.evrovan.scannersdk

import android.bluetooth.BluetoothDevice
import com.evrovan.scannersdk.core.basic.interfaces.CommunicateListener
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.SessionListener
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's example: `mvn -q test -Dtest=ScannerExample`. ScannerHost does the host's part.
 */
@RunWith(RobolectricTestRunner::class)
class ScannerExample {
    @Test
    fun example() {
        ScannerHost.prepare()
        val scanner = ScannerHost.device("00:11:22:33:44:55", BluetoothDevice.BOND_BONDED)
        var connected = false
        var lines = 0
        var disconnected = false

        // --- the app's part, as in README ---
        val session = BluetoothConnectSession(ScannerHost.app)
        session.bluetoothDeviceToConnect = scanner
        session.setConnectListener(object : CommunicateListener {
            override fun onConnected() { connected = true; println("connected") }
            override fun onDataReceived(data: String) { lines++; print("scanned: $data") }
            override fun onDisconnected() { disconnected = true; println("disconnected") }
        })
        session.sessionListener = object : SessionListener {
            // connect() is called from onSessionReady instead of right after startSession, which
            // keeps the order start, ready, connect.
            override fun onSessionReady(session: IConnectSession) = session.connect()
            override fun onSessionStartTimeOut(session: IConnectSession) = println("service not started")
        }
        session.startSession()
        ScannerHost.idleUntil { connected }
        session.sendData(SendOpenRead.getCommand())
        // ---

        ScannerHost.scannerSends(scanner, "ABC123\n9787111\n")
        // The single write holds two newline-ended lines, and the test expects two onDataReceived
        // calls, so it waits on the line count.
        ScannerHost.idleUntil { lines == 2 }
        // Prints what the SDK wrote to the socket, which should be the trigger-on command text.
        println("scanner got: " + ScannerHost.scannerReceived(scanner))

        session.disconnect()
        ScannerHost.idleUntil { disconnected }
        session.endSession()
    }
}
