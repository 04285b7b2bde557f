/*
 * Shared constants: scanner connection types numbered 0, 1 and 2, each the previous plus one, and
 * two command type codes.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkConstants {
    val SCANNER_TYPE_BLUETOOTH = 0
    val SCANNER_TYPE_USB = SCANNER_TYPE_BLUETOOTH + 1
    val SCANNER_TYPE_SCANBUDDY = SCANNER_TYPE_USB + 1

    /**
     * 功能指令
     */
    const val SCANNER_COMMAND_TYPE_FUNCTION = 1

    /**
     * 读取指令
     */
    const val SCANNER_COMMAND_TYPE_READ = 2
}
