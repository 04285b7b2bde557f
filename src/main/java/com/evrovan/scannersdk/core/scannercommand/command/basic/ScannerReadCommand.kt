package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context

/**
 * A command whose answer is the scanner's next data.
 */
abstract class ScannerReadCommand(context: Context) : ScannerCommand(context)
