/*
 * A key listener that accepts only the digits 0 to 9 and asks for the number keyboard, so no sign
 * or decimal point can be typed.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.InputType
import android.text.method.NumberKeyListener

/**
 * Accepts the digits 0 to 9 only.
 */
class NumberKey0_9 : NumberKeyListener() {
    override fun getAcceptedChars(): CharArray = "0123456789".toCharArray()

    override fun getInputType(): Int = InputType.TYPE_CLASS_NUMBER
}
