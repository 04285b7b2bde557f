package com.evrovan.scannersdk.support.utils

object SdkStringUtils {
    /**
     * Each UTF-8 byte of the text as two upper-case hex digits, separated by single spaces.
     * For example, "A\n" gives "41 0A".
     */
    fun str2Hex(text: String): String =
        text.toByteArray(Charsets.UTF_8).joinToString(" ") { String.format("%02X", it) }
}
