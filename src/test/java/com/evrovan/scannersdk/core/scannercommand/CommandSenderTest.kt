/*
 * Drives CommandSender and CommandListSender against a session that ScannerHost has connected to a
 * fake bonded scanner. Each test reads what the scanner received, what the Recorder saw and which
 * broadcasts went out. SdkContext.oldFirmware is global, so tearDown clears it and disposes the
 * session's controller.
 */
package com.evrovan.scannersdk.core.scannercommand

import android.bluetooth.BluetoothDevice
import android.os.Looper
import com.evrovan.scannersdk.Recorder
import com.evrovan.scannersdk.ScannerHost
import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender.CommandListSender
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender.CommandSender
import com.evrovan.scannersdk.core.session.bluetooth.connect.BluetoothConnectSession
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CommandSenderTest {
    private val recorder = Recorder()
    private val scanner = ScannerHost.device("00:11:22:33:44:88", BluetoothDevice.BOND_BONDED)
    private val session: BluetoothConnectSession = ScannerHost.connectedSession(recorder, scanner)

    @After
    fun tearDown() {
        session.commController.dispose()
        SdkContext.oldFirmware = false
    }

    /**
     * The command type picks which command group ids index into. connectSession must be set before
     * sendCommand, since the sender writes through it.
     */
    private fun sender(type: Int) =
        CommandSender(ScannerHost.app, session.commandController, type).also { it.connectSession = session }

    private fun broadcasts(action: String) = shadowOf(ScannerHost.app).broadcastIntents.filter { it.action == action }

    @Test
    fun functionCommandsAreSentByIdAndUnknownIdSendsNothing() {
        val sender = sender(SdkConstants.SCANNER_COMMAND_TYPE_FUNCTION)
        sender.sendCommand(0)
        sender.sendCommand(1)
        sender.sendCommand(2)
        // Ids 0 and 1 send trigger on and off. Id 2 adds nothing, so the function group used here
        // has two entries, matching the list dialog below.
        assertEquals("{G1026/1}{G1026/0}", ScannerHost.scannerReceived(scanner))
    }

    @Test
    fun readCommandAnswerComesBackAsCommandCallback() {
        sender(SdkConstants.SCANNER_COMMAND_TYPE_READ).sendCommand(0)
        assertEquals("{G1027/1}", ScannerHost.scannerReceived(scanner))
        ScannerHost.scannerSends(scanner, "ABC\n")
        // The first line after a read command comes back as the command response, under display
        // name "Scan once", instead of as data.
        assertTrue(recorder.has("command:Scan once:ABC\n"))
        assertEquals(listOf("connected", "command:Scan once:ABC\n"), recorder.events)
        val callback = broadcasts(SdkBroadcastConfig.getCommandCallBackAction).single()
        assertEquals("Scan once", callback.getStringExtra("GetCommandDisplayName"))
        assertEquals("ABC\n", callback.getStringExtra("GetCommandResponse"))
        ScannerHost.scannerSends(scanner, "DEF\n")
        // The line after the answer is plain data again, so only one reply is claimed per read.
        assertTrue(recorder.has("data:DEF\n"))
    }

    @Test
    fun readCommandWithoutAnswerReportsNoResponse() {
        sender(SdkConstants.SCANNER_COMMAND_TYPE_READ).sendCommand(0)
        // Advancing the main looper 5 s with no reply must trigger the no-response path once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("connected", "noResponse"), recorder.events)
        assertEquals(1, broadcasts(SdkBroadcastConfig.getCommandNoResponseAction).size)
    }

    @Test
    fun oldFirmwareTogglesTheTriggerBeforeARead() {
        SdkContext.oldFirmware = true
        sender(SdkConstants.SCANNER_COMMAND_TYPE_READ).sendCommand(0)
        // With old firmware, a trigger on and off pair is sent ahead of the read command itself.
        assertEquals("{G1026/1}{G1026/0}{G1027/1}", ScannerHost.scannerReceived(scanner))
    }

    @Test
    fun listDialogShowsTheGroupAndSendsThePickedCommand() {
        val sender = CommandListSender(ScannerHost.app, session.commandController, SdkConstants.SCANNER_COMMAND_TYPE_FUNCTION)
        sender.connectSession = session
        sender.listName = "Functions"
        sender.isShowCommand = true
        sender.showListDialog()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Functions", dialog.title)
        // isShowCommand makes each item show its display name followed by its command text.
        assertArrayEquals(arrayOf("Trigger key on{G1026/1}", "Trigger key off{G1026/0}"), dialog.items.map { it.toString() }.toTypedArray())
        dialog.clickOnItem(1)
        var received = ""
        // The pick reaches the scanner asynchronously, so this polls with idleUntil and collects
        // what each scannerReceived call returns.
        assertTrue(ScannerHost.idleUntil { received += ScannerHost.scannerReceived(scanner); received.isNotEmpty() })
        assertEquals("{G1026/0}", received)
    }
}
