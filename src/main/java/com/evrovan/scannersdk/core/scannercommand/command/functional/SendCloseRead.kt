/*
 * Trigger-key-off command; the companion getCommand lets callers send the text without building a
 * command object.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand

/**
 * Turns the scanner's trigger key off.
 */
class SendCloseRead(context: Context) : ScannerCommand(context) {
    init {
        displayName = "Trigger key off"
        commandText = getCommand()
    }

    companion object {
        fun getCommand(): String = "{G1026/0}"
    }
}
