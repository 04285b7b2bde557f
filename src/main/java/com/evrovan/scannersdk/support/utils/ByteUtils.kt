package com.evrovan.scannersdk.support.utils

object ByteUtils {
    /**
     * True for the ASCII codes 0 to 126.
     */
    fun isRegularAscii(b: Byte): Boolean = b in 0..126

    fun toPrimitives(bytes: Array<Byte>): ByteArray = bytes.toByteArray()
}
