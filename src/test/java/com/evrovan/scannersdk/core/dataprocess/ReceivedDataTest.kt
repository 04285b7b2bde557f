/*
 * Feeds bytes one at a time into BaseCommController.onRawDeviceDataReceived and checks how they
 * are decoded, split into chunks and reported, using the Recorder listener and Robolectric's
 * recorded broadcasts. SdkReceiveConfig is global state that tests change, so tearDown disposes
 * the controller and restores charset code 0, hex off and broadcasts on before the next test.
 */
package com.evrovan.scannersdk.core.dataprocess

import com.evrovan.scannersdk.Recorder
import com.evrovan.scannersdk.ScannerHost
import com.evrovan.scannersdk.core.basic.connect.BaseCommController
import com.evrovan.scannersdk.core.basic.consts.SdkBroadcastConfig
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.nio.charset.Charset

/**
 * The scanner's bytes fed to BaseCommController as the connect threads feed them.
 */
@RunWith(RobolectricTestRunner::class)
class ReceivedDataTest {
    private val recorder = Recorder()
    private val controller = BaseCommController(ScannerHost.app).apply { connectListener = recorder }

    @After
    fun tearDown() {
        controller.dispose()
        // The auto-guess test sets no code and relies on this reset to 0.
        SdkReceiveConfig.currentCharsetCode = 0
        SdkReceiveConfig.isPresentHex = false
        SdkReceiveConfig.sendBroadcast = true
    }

    /**
     * Each byte is a separate call, so any splitting into chunks must come from the controller's
     * own buffering.
     */
    private fun feed(bytes: ByteArray) = bytes.forEach { controller.onRawDeviceDataReceived(it) }

    private fun feed(text: String, charset: String = "UTF-8") = feed(text.toByteArray(Charset.forName(charset)))

    private fun broadcasts(action: String) = shadowOf(ScannerHost.app).broadcastIntents.filter { it.action == action }

    @Test
    fun autoCharsetGuessesEachEncoding() {
        // Every text ends with \n to make the controller hand on the buffer. With no charset set,
        // the data event must still equal the original text in all four encodings.
        for ((text, charset) in listOf("ABC123" to "UTF-8", "条码扫描" to "UTF-8", "你好" to "GBK",
                "バーコード" to "Shift_JIS", "주소" to "EUC-KR")) {
            feed("$text\n", charset)
            assertTrue("$text in $charset", recorder.has("data:$text\n"))
        }
    }

    @Test
    fun fixedCharsetDecodesWithItsJavaName() {
        SdkReceiveConfig.currentCharsetCode = 3
        val utf8 = "条码\n".toByteArray()
        feed(utf8)
        // The expectation decodes the UTF-8 bytes with whatever Java charset entry 3 names. This
        // shows that a fixed code decodes through that table rather than by guessing.
        assertTrue(recorder.has("data:" + String(utf8, Charset.forName(SdkReceiveConfig.charsetJavaName[3]))))
    }

    @Test
    fun asciiCharsetHandsOnEveryByte() {
        SdkReceiveConfig.currentCharsetCode = 1
        feed("AB")
        assertTrue(recorder.has("data:B"))
        // With code 1, "AB" gives two events with no line end, one per byte.
        assertEquals(listOf("data:A", "data:B"), recorder.events)
    }

    @Test
    fun byte4LineEndAndSilenceEachHandOnTheBuffer() {
        feed("AB\u0004")
        assertTrue(recorder.has("data:AB\u0004"))
        feed("CD\r\n")
        assertTrue(recorder.has("data:CD\r\n"))
        // "XYZ" has no end marker, so it can only arrive through the silence flush named in the
        // test.
        feed("XYZ")
        assertTrue(recorder.has("data:XYZ"))
        assertEquals(listOf("data:AB\u0004", "data:CD\r\n", "data:XYZ"), recorder.events)
    }

    @Test
    fun presentHexTurnsTextIntoHex() {
        SdkReceiveConfig.isPresentHex = true
        feed("AB条\n")
        // UTF-8 gives 41 42 for AB, E6 9D A1 for 条 and 0A for \n. They come out as uppercase pairs
        // separated by single spaces.
        assertTrue(recorder.has("data:41 42 E6 9D A1 0A"))
    }

    @Test
    fun batteryReportGoesToBatteryListenerAndBroadcastOnly() {
        // A {BAT/voltage/percent} line becomes a battery event carrying voltage 3.95 and percent
        // 80, not a data event.
        feed("{BAT/3.95/80}\n")
        assertTrue(recorder.has("battery:3.95:80"))
        feed("ABC\n")
        assertTrue(recorder.has("data:ABC\n"))
        assertEquals(listOf("battery:3.95:80", "data:ABC\n"), recorder.events)
        val battery = broadcasts(SdkBroadcastConfig.getBatteryDataAction).single()
        assertEquals("3.95", battery.getStringExtra("GetBatteryVoltageData"))
        assertEquals("80", battery.getStringExtra("GetBatteryPercentageData"))
        // Only ABC\n was broadcast as data, so the battery line went out only as the battery
        // broadcast.
        assertEquals(listOf("ABC\n"), broadcasts(SdkBroadcastConfig.getDataAction).map { it.getStringExtra("GetData") })
    }

    @Test
    fun sendBroadcastFalseStopsBroadcastsButNotListenerCalls() {
        SdkReceiveConfig.sendBroadcast = false
        feed("{BAT/3.95/80}\nABC\n")
        // The command callbacks are called directly to show that they also skip broadcasts but
        // still reach the listener.
        controller.onCommandResponse("Scan once", "X")
        controller.onCommandNoResponse("none")
        assertTrue(recorder.has("data:ABC\n"))
        assertTrue(recorder.events.containsAll(listOf("battery:3.95:80", "command:Scan once:X", "noResponse")))
        // Raw bytes include the battery report: "{BAT/3.95/80}\n" is 14 bytes plus 4 for "ABC\n",
        // giving 18.
        assertEquals(18, recorder.raw.size)
        assertTrue(shadowOf(ScannerHost.app).broadcastIntents.isEmpty())
    }
}
