package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.view.View

/**
 * A control of the setting dialog. The defaults are set before show().
 */
interface IBaseUI {
    val view: View

    /**
     * The value that is sent.
     */
    val content: String

    fun show()
    fun setDefaultSendContent(sendContent: String)
    fun setDefaultShowContent(showContent: String)
}
