/*
 * Checks registration through a challenge string and a 32-character reply. SentString makes the
 * challenge from part of an MD5 of the current time and keeps that part in myValue, so it must run
 * before isMyProduct. isMyProduct compares the first 16 characters of DES.encode(myValue) with
 * eight bytes chosen by getPassWord from the reply. isRegister repeats that check with the stored
 * BarCode and ScanValue, and only when the stored UUID equals the device's.
 */
package com.evrovan.scannersdk.support.encrypt

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date

class RegisterArithmetic(myContext: Context) {
    private val myContext: Context
    var myProductID: String? = null
        private set
    private var myValue: String? = null
    val isRegister: Boolean
        get() {
            val sharedata = myContext.getSharedPreferences("data", 0)
            val myUUID = sharedata.getString("UUID", "")
            val BarCode = sharedata.getString("BarCode", "")
            val ScanValue = sharedata.getString("ScanValue", "")
            return if (myUUID == DeviceUuidFactory(myContext).getDeviceUuid().toString()) {
                var va: String? = null
                try {
                    va = DES.encode(BarCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A stored ScanValue of any length but 32 fails the check.
                if (ScanValue!!.length != 32) {
                    false
                } else {
                    val password = DES.byte2hex(getPassWord(ScanValue))
                    val s: String = va!!.substring(0, 16)
                    s == password
                }
            } else {
                false
            }
        }

    fun SentString(): String {
        val head = "{G1069/"
        val end = "}"
        val formatter = SimpleDateFormat("yyyyMMddHHmmss")
        val curDate = Date(System.currentTimeMillis())
        val myDatetime = formatter.format(curDate)
        val s = Encrypt.MD5(myDatetime)
        // Characters 8 to 15 of the hash; isMyProduct checks the reply against this value.
        myValue = s.substring(8, 16)
        return head + myValue + end
    }

    fun isMyProduct(getValue: String): Boolean {
        if (getValue.length < 32) {
            return false
        }
        val getScanValue = getValue.substring(0, 32)
        if (getScanValue.length != 32) {
            return false
        }
        var va: String? = null
        var password: String? = null
        try {
            va = DES.encode(myValue)
            password = DES.byte2hex(getPassWord(getScanValue))
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        val s = va!!.substring(0, 16)
        if (s == password) {
            // Everything after the first 32 characters, which can be empty.
            myProductID = getValue.substring(32, getValue.length)
            return true
        }
        return false
    }

    /**
     * The low three bits of the first byte give length 0 to 7. For a first byte of 0x2D,
     * "00101101" gives "101", so length is 5 and bytes 6 to 10 are taken, followed by the last
     * three bytes.
     */
    private fun getPassWord(getValue: String): ByteArray {
        val allByte = DES.hex2byte(getValue)
        var byteString = getBits(allByte[0].toInt())
        byteString = byteString.substring(5, 8)
        var length: Int = getInt(byteString)
        return getAvailabilityValue(allByte!!, length)
    }

    /**
     * Only bits 7 down to 0 are read, so a negative byte such as -1 gives "11111111" and never any
     * sign-extended bits.
     */
    private fun getBits(value: Int): String {
        var value = value
        val displayMask = 1 shl 7
        val buf = StringBuffer(35)
        for (c in 1..8) {
            buf.append(if (value and displayMask == 0) '0' else '1')
            value = value shl 1
        }
        return buf.toString()
    }

    private fun getInt(value: String): Int {
        return Integer.valueOf(value, 2)
    }

    private fun getAvailabilityValue(value: ByteArray, length: Int): ByteArray {
        val myByte = ByteArray(8)
        for (x in 0..4) myByte[x] = value[x + length + 1]
        for (x in 0 until 3) myByte[5 + x] = value[value.size - 3 + x]
        return myByte
    }

    init {
        this.myContext = myContext
    }
}
