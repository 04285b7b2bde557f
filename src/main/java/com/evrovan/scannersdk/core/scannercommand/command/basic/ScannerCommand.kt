package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase

/**
 * A command sent to the scanner as text.
 */
abstract class ScannerCommand(context: Context) {
    var displayName: String = ""
    open var commandText: String = ""

    /**
     * The inputs whose values a configuration command sends.
     */
    val sendConfig = ArrayList<IInputBase>()
}
