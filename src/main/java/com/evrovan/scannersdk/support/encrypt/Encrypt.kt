package com.evrovan.scannersdk.support.encrypt

import java.security.MessageDigest

object Encrypt {
    /**
     * The MD5 of the UTF-8 text as 32 upper-case hex digits.
     */
    fun MD5(text: String): String =
        DES.byte2hex(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)))
}
