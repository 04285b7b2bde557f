/*
 * Defines ExampleSettings, a ScannerConfigCommand with one input of each control kind, and shows
 * it in ConfigDialog over a connected session. The tests check the controls built from the inputs,
 * the command the positive button sends and that cancel sends nothing. Controls are found by
 * position in the LinearLayout inside the dialog's ScrollView, where each input adds a label
 * followed by its control.
 */
package com.evrovan.scannersdk.core.scannercommand

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import com.evrovan.scannersdk.Recorder
import com.evrovan.scannersdk.ScannerHost
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerConfigCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputChoose
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.ConfigDialog
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * A setting command as a caller would hand it in: one input of each UI kind.
 */
class ExampleSettings(context: Context) : ScannerConfigCommand(context) {
    init {
        displayName = "Example settings"
        commandText = "{G2001/}"
        // The override ignores its argument, so the empty string only triggers building the
        // inputs.
        configCommandInputs("")
    }

    override fun configCommandInputs(configString: String) {
        // Passes the character names, each paired with the character whose code is its index, in
        // the same name-then-value order as the Volume and Mode lists.
        val characters = getArrayList(AllCharacter.myAllCharacter,
            Array(AllCharacter.myAllCharacter.size) { it.toChar().toString() })
        // Arguments run kind, label, value to send, value to show, then choices where a kind has
        // them.
        addCommandInput(InputChoose(BaseUIConstant.toggleButton, "Beep", "1", "1"))
        // Default send value "2" with "High" shown is what places the spinner at position 1.
        addCommandInput(InputChoose(BaseUIConstant.spinner, "Volume", "2", "High", getArrayList(arrayOf("Low", "High"), arrayOf("1", "2"))))
        addCommandInput(InputEditText("Timeout", "30", NumberKey0_9(), object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        }))
        // The default suffix is the two characters CR and LF, shown as their names.
        addCommandInput(InputChoose(BaseUIConstant.multipleChoice, "Suffix", "\r\n", "CR LF", characters))
        addCommandInput(InputChoose(BaseUIConstant.singleChoice, "Mode", "0", "Manual", getArrayList(arrayOf("Manual", "Auto"), arrayOf("0", "1"))))
        addCommandInput(InputChoose(BaseUIConstant.multipleSingleChoice, "Prefix", "\u0002", "STX", characters))
    }
}

@RunWith(RobolectricTestRunner::class)
class ConfigDialogTest {
    private val recorder = Recorder()
    private val scanner = ScannerHost.device("00:11:22:33:44:99", BluetoothDevice.BOND_BONDED)
    private val session = ScannerHost.connectedSession(recorder, scanner)

    @After
    fun tearDown() {
        session.commController.dispose()
    }

    private fun shownDialog(): AlertDialog {
        ConfigDialog(ScannerHost.app, session, ExampleSettings(ScannerHost.app)).show()
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * The first child of the ScrollView holds the label and control pairs in input order.
     */
    private fun controls(dialog: AlertDialog): ViewGroup = (shadowOf(dialog).view as ScrollView).getChildAt(0) as LinearLayout

    @Test
    fun controlsAreLabelledAndSetFromTheInputs() {
        val controls = controls(shownDialog())
        assertEquals(listOf("Beep", "Volume", "Timeout", "Suffix", "Mode", "Prefix"),
            (0 until controls.childCount step 2).map { (controls.getChildAt(it) as TextView).text.toString() })
        assertTrue((controls.getChildAt(1) as ToggleButton).isChecked)
        assertEquals(1, (controls.getChildAt(3) as Spinner).selectedItemPosition)
        assertEquals("30", (controls.getChildAt(5) as EditText).text.toString())
        assertEquals("CR LF", (controls.getChildAt(7) as Button).text.toString())
        assertEquals("Manual", (controls.getChildAt(9) as Button).text.toString())
        // The Prefix control nests three groups deep before reaching its row of character buttons,
        // and the first button shows the default.
        val prefix = ((controls.getChildAt(11) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals("STX", (prefix.getChildAt(0) as Button).text.toString())
    }

    @Test
    fun submitSendsTheChosenValues() {
        val dialog = shownDialog()
        val controls = controls(dialog)
        // The click flips Beep from its default "1" to "0".
        controls.getChildAt(1).performClick()
        (controls.getChildAt(5) as EditText).setText("45")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Work the click posted to the main looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("{G2001/0/2/45/\r\n/0/\u0002}", ScannerHost.scannerReceived(scanner))
    }

    @Test
    fun cancelSendsNothing() {
        shownDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel leaves the scanner's received text empty.
        assertEquals("", ScannerHost.scannerReceived(scanner))
    }
}
