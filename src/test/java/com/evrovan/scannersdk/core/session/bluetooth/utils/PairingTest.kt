package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import com.evrovan.scannersdk.ScannerHost
import com.evrovan.scannersdk.core.basic.interfaces.BluetoothPairListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PairingTest {
    private val address = "00:11:22:33:44:AA"
    private val events = ArrayList<String>()
    private val listener = object : BluetoothPairListener {
        override fun onPairSuccess(isBle: Boolean) { events += "success:$isBle" }
        override fun onFailure(errorMessage: String) { events += "failure:$errorMessage" }
        override fun onRequestPin() { events += "pin" }
    }

    @Before
    fun setUp() {
        ScannerHost.prepare()
    }

    /**
     * The broadcast a device causes when its bond state changes.
     */
    private fun bondStateChanges(device: BluetoothDevice, from: Int, to: Int) {
        ScannerHost.app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, from)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, to))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun bondedAndLeDevicesSucceedAtOnceOthersOnceBonded() {
        val bonded = ScannerHost.device("00:11:22:33:44:AB", BluetoothDevice.BOND_BONDED)
        shadowOf(ScannerHost.adapter).setBondedDevices(setOf(bonded))
        BluetoothPairCtl(ScannerHost.app, listener).tryPairDevice(bonded.address)
        ScannerHost.device("00:11:22:33:44:AC", BluetoothDevice.BOND_NONE, BluetoothDevice.DEVICE_TYPE_LE)
        BluetoothPairCtl(ScannerHost.app, listener).tryPairDevice("00:11:22:33:44:AC")
        assertEquals(listOf("success:false", "success:true"), events)

        val device = ScannerHost.device(address, BluetoothDevice.BOND_NONE)
        shadowOf(device).setCreatedBond(true)
        BluetoothPairCtl(ScannerHost.app, listener).tryPairDevice(address)
        assertEquals(BluetoothDevice.BOND_BONDED, device.bondState)
        bondStateChanges(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING)
        bondStateChanges(device, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED)
        assertEquals(listOf("success:false", "success:true", "success:false"), events)
    }

    @Test
    fun pinRequestSetsTheStoredPinAndCancellingFails() {
        val device = ScannerHost.device(address, BluetoothDevice.BOND_NONE)
        BluetoothPairCtl(ScannerHost.app, listener).tryPairDevice(address, "1234")
        pinRequested(device)
        assertArrayEquals("1234".toByteArray(), shadowOf(device).pin)
        bondStateChanges(device, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE)
        assertEquals(listOf("pin", "failure:User have cancelled the pairing"), events)
    }

    private fun pinRequested(device: BluetoothDevice) {
        ScannerHost.app.sendBroadcast(Intent(BluetoothUtils.PAIRING_REQUEST)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSlowAttemptIsRetriedWithItsPinAndTimesOut30SecondsAfterTheRetry() {
        val device = ScannerHost.device(address, BluetoothDevice.BOND_NONE)
        BluetoothPairCtl(ScannerHost.app, listener).tryPairDevice(address, "1234")
        Thread.sleep(10100)
        val retried = System.currentTimeMillis()
        bondStateChanges(device, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING)
        pinRequested(device)
        assertArrayEquals("1234".toByteArray(), shadowOf(device).pin)
        assertTrue(ScannerHost.idleUntil(40000) { events.last() != "pin" })
        assertTrue(System.currentTimeMillis() - retried >= 30000)
        // Robolectric keeps both registrations of the retry's receiver, so "pin" arrives twice.
        assertEquals(listOf("failure:Pairing timeout"), events.filter { it != "pin" })
    }

    @Test
    fun bondHelpersReachTheDevice() {
        assertNull(BluetoothUtils.convertPinToBytes(""))
        assertNull(BluetoothUtils.convertPinToBytes("1".repeat(17)))
        assertNull(BluetoothUtils.convertPinToBytes(null))
        assertEquals(16, BluetoothUtils.convertPinToBytes("1".repeat(16))!!.size)

        val device = ScannerHost.device(address, BluetoothDevice.BOND_NONE)
        shadowOf(device).setCreatedBond(true)
        assertTrue(BluetoothUtils.createBond(device))
        assertEquals(BluetoothDevice.BOND_BONDED, device.bondState)
        assertTrue(BluetoothUtils.removeBond(device))
        assertEquals(BluetoothDevice.BOND_NONE, device.bondState)
        BluetoothUtils.setPin(device, "0000")
        assertArrayEquals("0000".toByteArray(), shadowOf(device).pin)
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDING)
        assertTrue(BluetoothUtils.cancelBondProcess(device))
        assertEquals(BluetoothDevice.BOND_NONE, device.bondState)

        shadowOf(device).setBluetoothClass(BluetoothClass(BluetoothClass.Device.PERIPHERAL_KEYBOARD))
        assertTrue(BluetoothUtils.isHidDevice(device))
        shadowOf(device).setBluetoothClass(BluetoothClass(BluetoothClass.Device.PHONE_SMART))
        assertFalse(BluetoothUtils.isHidDevice(device))
    }
}
