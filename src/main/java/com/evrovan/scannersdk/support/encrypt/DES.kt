/*
 * Encrypts text with DES in ECB mode with PKCS5 padding under a built-in key and returns
 * upper-case hex; the text must not be null.
 */
package com.evrovan.scannersdk.support.encrypt

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

object DES {
    private const val KEY = "EvScnSdk"

    /**
     * DES of the UTF-8 text with the SDK's key, as upper-case hex.
     */
    fun encode(text: String?): String {
        val key = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(KEY.toByteArray(Charsets.UTF_8)))
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return byte2hex(cipher.doFinal(text!!.toByteArray(Charsets.UTF_8)))
    }

    fun byte2hex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02X", it) }

    /**
     * Reads pairs of hex digits, and an odd last digit is dropped: "0A1" has length 3, giving 3 /
     * 2 = 1 byte, 0x0A.
     */
    fun hex2byte(hex: String): ByteArray =
        ByteArray(hex.length / 2) { Integer.parseInt(hex.substring(it * 2, it * 2 + 2), 16).toByte() }
}
