package com.evrovan.scannersdk.core.scannercommand.command.config.Input

/**
 * One value of a configuration command: the UI kind that edits it (BaseUIConstant), its label,
 * the value that is sent and the text that shows it.
 */
interface IInputBase {
    val inputUI: Int
    val configDescription: String
    val sendContent: String
    val showContent: String
    fun sendContent(value: String)
}
