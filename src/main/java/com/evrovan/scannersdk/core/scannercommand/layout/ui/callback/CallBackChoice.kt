/*
 * Receives the send and show values of a chosen pair.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

interface CallBackChoice {
    fun onChooseData(mySendContent: String, myShowContent: String)
}
