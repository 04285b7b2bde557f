/*
 * Wraps BluetoothDevice bonding operations. createBond and setPin call the public API on API 19
 * and later, and use reflection below it. removeBond, cancelPairingUserInput and cancelBondProcess
 * always use reflection on the device's runtime class. Each returns the Boolean from the
 * underlying method. Only cancelBondProcess catches its own exceptions; the others pass them to
 * the caller. convertPinToBytes turns a PIN into 1 to 16 UTF-8 bytes, and isHidDevice checks
 * whether the device class is a keyboard.
 */
package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.annotation.SuppressLint
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.ContentValues
import android.os.Build
import android.util.Log
import cn.jimex.fms.support.utils.SdkLogUtils
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.nio.charset.Charset

object BluetoothUtils {
    /**
     * The system pairing-request broadcast action; BluetoothPairCtl adds it to its intent filter.
     */
    val PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST"

    @Throws(Exception::class)
    fun createBond(btDevice: BluetoothDevice): Boolean {
       var returnValue = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            returnValue= btDevice.createBond();
        }
        else {
            // getMethod finds only public methods, by name and with no parameters;
            // NoSuchMethodException or a failure of the call itself goes to the caller.
            val btClass : Class<*> = btDevice.javaClass
            val createBondMethod : Method = btClass.getMethod("createBond")
            returnValue = createBondMethod.invoke(btDevice) as Boolean
        }
        SdkLogUtils.d("createBond Result:" + returnValue)
        return returnValue
    }

    @Throws(Exception::class)
    fun removeBond(btDevice: BluetoothDevice): Boolean {
        val btClass : Class<*>  = btDevice.javaClass
        val removeBondMethod = btClass.getMethod("removeBond")
        return removeBondMethod.invoke(btDevice) as Boolean
    }

    @Throws(Exception::class)
    fun setPin(device: BluetoothDevice, pin: String): Boolean {
        // Null when the PIN is empty or longer than 16 bytes.
        val pinByteArray: ByteArray? = convertPinToBytes(pin)
        var returnValue = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            returnValue = device.setPin(pinByteArray)
        } else {
            val btClass = device.javaClass
            // getDeclaredMethod also finds non-public methods, but only those declared on the
            // device's exact runtime class.
            val setPinMethod : Method = btClass.getDeclaredMethod("setPin", ByteArray::class.java)
            // Throws NullPointerException when the PIN converted to null.
            returnValue = setPinMethod.invoke(device, pinByteArray!!) as Boolean
            SdkLogUtils.d("Bluetooth>>setPin:" + returnValue)
        }
        return returnValue
    }

    @Throws(Exception::class)
    fun cancelPairingUserInput(btDevice: BluetoothDevice): Boolean {
        val btClass : Class<*> = btDevice.javaClass
        val cancelPairingUserInputMethod : Method = btClass.getMethod("cancelPairingUserInput")
        return cancelPairingUserInputMethod.invoke(btDevice) as Boolean
    }

    @Throws(Exception::class)
    fun cancelBondProcess(btDevice: BluetoothDevice): Boolean {
        var returnValue=false
        try {
            val btClass: Class<*> = btDevice.javaClass
            val cancelBondProcessMethod: Method = btClass.getMethod("cancelBondProcess")
            // Any exception here, including a missing method, is logged and the result stays
            // false.
            returnValue = cancelBondProcessMethod.invoke(btDevice) as Boolean
        }catch (e:SecurityException){
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        }catch (e:IllegalArgumentException){
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        }catch (e:Exception){
            SdkLogUtils.e("Bluetooth>>cancelBondProcess:" + e.message)
            e.printStackTrace()
        }
        return returnValue
    }

    /**
     * Returns UTF-8 bytes only when they number 1 to 16. Examples: "1234" gives 4 bytes; an empty
     * or null PIN gives null; a 17-digit PIN gives null.
     */
    fun convertPinToBytes(pin: String?): ByteArray? {
        if (pin == null) {
            return null
        }
        var pinBytes: ByteArray? = null
        try {
            val charset: Charset = Charset.forName("UTF-8")
            pinBytes = pin.toByteArray(charset)
        } catch (uee: UnsupportedEncodingException) {
            Log.e(ContentValues.TAG, "UTF-8 not supported?!?")
            return null
        }
        // The limit counts bytes, not characters, so eight two-byte characters (16 bytes) pass and
        // nine do not.
        if (pinBytes.size <= 0 || pinBytes.size > 16) {
            return null
        }
        return pinBytes
    }

    @SuppressLint("MissingPermission")
    fun isHidDevice(device: BluetoothDevice) : Boolean
    {
        val btClass = device.bluetoothClass
        // Only the keyboard device class counts; other peripherals, such as a mouse, return false.
        return btClass.deviceClass == BluetoothClass.Device.PERIPHERAL_KEYBOARD
    }
}
