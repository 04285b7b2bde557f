/*
 * Callbacks to delete a character, or to pass on a value with a number.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

interface CharLongClickListener {
    fun DeleteChar()
    fun GetValue(value: String, number: Int)
}
