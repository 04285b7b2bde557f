/*
 * Exercises each My* control on its own, without a dialog around it. Each test sets the control's
 * defaults, calls show(), acts on its view, then reads content, the value the control would send.
 * Choice data are lists of [send value, name] pairs, and pop-ups the controls open are driven
 * through the latest AlertDialog.
 */
package com.evrovan.scannersdk.core.scannercommand

import android.app.AlertDialog
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.evrovan.scannersdk.ScannerHost
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleSingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySpinner
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyToggleButton
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    private val app = ScannerHost.app
    /**
     * Each entry pairs the value to send with the name to show.
     */
    private val modes = arrayListOf(arrayListOf("0", "Manual"), arrayListOf("1", "Auto"))
    private val characters = ArrayList(AllCharacter.myAllCharacter.mapIndexed { code, name -> arrayListOf(code.toChar().toString(), name) })

    private fun latestDialog() = shadowOf(ShadowAlertDialog.getLatestAlertDialog())

    /**
     * The positive button's handler may post work, so the main looper is idled before content is
     * read.
     */
    private fun submitLatestDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun toggleGivesOneOrZero() {
        val toggle = MyToggleButton(app).apply { setDefaultSendContent("0"); setDefaultShowContent("0"); show() }
        toggle.view.performClick()
        // Starting from "0", each click flips the content: 0 to 1, then back to 0.
        assertEquals("1", toggle.content)
        toggle.view.performClick()
        assertEquals("0", toggle.content)
    }

    @Test
    fun spinnerGivesTheChosenItemsSendValue() {
        val spinner = MySpinner(app).apply { setDefaultChooseData(modes); setDefaultSendContent("0"); show() }
        (spinner.view as Spinner).apply { setSelection(1); measure(0, 0); layout(0, 0, 200, 50) }
        assertEquals("1", spinner.content)
    }

    @Test
    fun singleChoiceGivesTheChosenItemsSendValue() {
        var chosen = ""
        val choice = MySingleChoice(app).apply { setDefaultChooseData(modes); setDefaultSendContent("0"); setDefaultShowContent("Manual"); show() }
        choice.SetCallBackChoice(object : CallBackChoice {
            // The callback receives both the send value and the shown name of the pick.
            override fun onChooseData(mySendContent: String, myShowContent: String) { chosen = "$mySendContent $myShowContent" }
        })
        choice.view.performClick()
        latestDialog().clickOnItem(1)
        assertEquals("1", choice.content)
        assertEquals("Auto", (choice.view as Button).text.toString())
        // Picking item 1 updates the content, the button label and the callback together.
        assertEquals("1 Auto", chosen)
    }

    @Test
    fun multipleChoiceGivesTheTickedNamesAsCharacters() {
        val choice = MyMultipleChoice(app).apply { setDefaultChooseData(characters); setDefaultSendContent("\r"); setDefaultShowContent("CR"); show() }
        choice.view.performClick()
        // Ticking LF next to the default CR gives content "\r\n". The button label joins the names
        // with a space, giving "CR LF".
        latestDialog().clickOnItem(10)
        submitLatestDialog()
        assertEquals("\r\n", choice.content)
        assertEquals("CR LF", (choice.view as Button).text.toString())
    }

    @Test
    fun multipleSingleChoiceAddsEditsAndDeletesCharacters() {
        val choice = MyMultipleSingleChoice(app).apply { setDefaultChooseData(characters); setDefaultShowContent("CR"); show() }
        val row = choice.view as ViewGroup
        // Child 0 of the row holds the strip of character buttons, and child 1 appends a new
        // button.
        val buttons = (row.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        // Long-clicks a button, picks menu entry 1 to type a decimal character code, and submits
        // it. For example, "65" becomes 'A'.
        fun custom(index: Int, code: String) {
            assertTrue(buttons.getChildAt(index).performLongClick())
            latestDialog().clickOnItem(1)
            (latestDialog().view as EditText).setText(code)
            submitLatestDialog()
        }
        assertEquals("\r", choice.content)
        row.getChildAt(1).performClick()
        custom(1, "65")
        assertEquals("\rA", choice.content)
        assertEquals("A", (buttons.getChildAt(1) as Button).text.toString())
        buttons.getChildAt(0).performLongClick()
        latestDialog().clickOnItem(0)
        // Menu entry 0 deletes the long-clicked button, so "\rA" loses its CR.
        assertEquals("A", choice.content)
        row.getChildAt(1).performClick()
        custom(1, "")
        // An empty code becomes the character with code 0.
        assertEquals("A\u0000", choice.content)
    }

    @Test
    fun editTextTakesDigitsOnlyWithinRange() {
        val edit = MyEditText(app)
        val field = edit.view as EditText
        // Only digits may be typed, and the number is held within 0 to 127.
        edit.setEnterType(NumberKey0_9(), TextIntegerRange(field, 0, 127))
        edit.setDefaultShowContent("")
        edit.show()
        for (key in intArrayOf(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_2)) {
            field.onKeyDown(key, KeyEvent(KeyEvent.ACTION_DOWN, key))
        }
        // Of keys 1, A and 2, the letter is dropped, leaving "12".
        assertEquals("12", edit.content)
        field.setText("300")
        // 300 exceeds the upper bound, so the text becomes 127.
        assertEquals("127", edit.content)
    }

    @Test
    fun allCharacterMapsNamesAndCharacters() {
        // GetAllChart turns space-separated names into characters, with single letters standing
        // for themselves. GetAllText does the reverse.
        assertEquals("\r\nAB", AllCharacter.GetAllChart("CR LF A B"))
        assertEquals("CR LF A", AllCharacter.GetAllText("\r\nA"))
    }
}
