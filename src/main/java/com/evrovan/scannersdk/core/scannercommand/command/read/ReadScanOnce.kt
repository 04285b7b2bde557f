package com.evrovan.scannersdk.core.scannercommand.command.read

import android.content.Context
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand

/**
 * Triggers one scan; the scanned data is the answer.
 */
class ReadScanOnce(context: Context) : ScannerReadCommand(context) {
    init {
        displayName = "Scan once"
        commandText = "{G1027/1}"
    }
}
