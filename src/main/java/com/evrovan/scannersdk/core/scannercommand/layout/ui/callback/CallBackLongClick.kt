/*
 * A one-method callback fired on a long click.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.callback

interface CallBackLongClick {
    fun LongClick()
}
