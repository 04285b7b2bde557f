/*
 * Trigger-key-on command; ScannerExample sends getCommand's text directly once connected, with no
 * command object built.
 */
package com.evrovan.scannersdk.core.scannercommand.command.functional

import android.content.Context
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand

/**
 * Turns the scanner's trigger key on.
 */
class SendOpenRead(context: Context) : ScannerCommand(context) {
    init {
        displayName = "Trigger key on"
        commandText = getCommand()
    }

    companion object {
        fun getCommand(): String = "{G1026/1}"
    }
}
