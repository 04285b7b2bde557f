package com.evrovan.scannersdk.support.encrypt

import com.evrovan.scannersdk.ScannerHost
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The product and registration check stays in force: every answer here is refused.
 */
@RunWith(RobolectricTestRunner::class)
class RegisterArithmeticTest {
    private val check = RegisterArithmetic(ScannerHost.app)

    private fun storeRegistration(uuid: String) {
        ScannerHost.app.getSharedPreferences("data", 0).edit()
            .putString("UUID", uuid).putString("BarCode", "6901234567892").putString("ScanValue", "0123456789ABCDEF0123456789ABCDEF")
            .commit()
    }

    @Test
    fun sentStringAsksWithEightHexDigitsOfTheTimesMd5() {
        assertTrue(Regex("\\{G1069/[0-9A-F]{8}\\}").matches(check.SentString()))
    }

    @Test
    fun answerUnder32CharactersIsRefused() {
        check.SentString()
        assertFalse(check.isMyProduct("0123456789ABCDEF0123456789ABCDE"))
        assertNull(check.myProductID)
    }

    @Test
    fun answerThatDoesNotMatchIsRefused() {
        check.SentString()
        assertFalse(check.isMyProduct("0123456789ABCDEF0123456789ABCDEF" + "P1"))
        assertNull(check.myProductID)
    }

    @Test
    fun noStoredRegistrationIsNotRegistered() {
        assertFalse(check.isRegister)
    }

    @Test
    fun registrationForAnotherDeviceOrWithAnotherValueIsNotRegistered() {
        storeRegistration("00000000-0000-0000-0000-000000000000")
        assertFalse(check.isRegister)
        storeRegistration(DeviceUuidFactory(ScannerHost.app).getDeviceUuid().toString())
        assertFalse(check.isRegister)
    }
}
