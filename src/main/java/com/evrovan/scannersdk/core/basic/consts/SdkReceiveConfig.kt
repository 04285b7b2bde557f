/*
 * Process-wide mutable switches for delivering and showing received data, plus the charset names
 * that currentCharsetCode indexes.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkReceiveConfig {
    var sendBroadcast = true
    var logDataTransaction = false
    var isAddChar = false
    var isPresentHex = false

    /**
     * Index into charsetJavaName: 0 is auto, 1 is ASCII.
     */
    var currentCharsetCode = 0
    val charsetJavaName = arrayOf("UTF-8", "US-ASCII", "UTF-8", "GBK", "Shift_JIS", "EUC-KR")
}
