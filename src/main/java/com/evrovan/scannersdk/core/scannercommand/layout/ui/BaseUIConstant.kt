/*
 * The UI kind codes stored in IInputBase.inputUI, numbered 0 to 5.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

object BaseUIConstant {
    const val toggleButton = 0
    const val spinner = 1
    const val editText = 2
    const val multipleChoice = 3
    const val singleChoice = 4
    const val multipleSingleChoice = 5

    /**
     * Indexes of a [send, show] choice pair.
     */
    const val sendContent = 0
    const val showContent = 1
}
