/*
 * Pairs this device with one classic Bluetooth device, found by its address, and reports the
 * result once through BluetoothPairListener. tryPairDevice registers a receiver for
 * pairing-request and bond-state broadcasts. It then either finishes at once (LE device, already
 * bonded, or an error) or starts a bond and a 30-second timer. The receiver answers PIN requests
 * with the stored PIN and turns bond-state changes into success, failure or a retry. The timer
 * posts its timeout through a main-looper Handler. onPairDone marks the attempt complete, stops
 * discovery, unregisters the receiver and calls the listener with the outcome.
 */
package com.evrovan.scannersdk.core.session.bluetooth.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import cn.jimex.applibrary.common.utils.SdkUtils
import cn.jimex.fms.support.utils.SdkLogUtils
import com.evrovan.scannersdk.core.basic.interfaces.BluetoothPairListener
import java.util.Timer
import java.util.TimerTask

class BluetoothPairCtl(private var mContext: Context, private var mPairListener: BluetoothPairListener) {
    companion object {
        private const val MESSAGE_PAIRING_SUCCESS = 10
        /**
         * The timer sends this code in a message's what field, and the message's obj holds the
         * error text handed to onPairDone.
         */
        private const val MESSAGE_PAIRING_FAILED = 20
    }
    /**
     * Kept so that a retry from the receiver can call tryPairDevice again with the same address
     * and PIN.
     */
    private var mDeviceAddress: String = ""
    /**
     * An empty PIN means PIN requests are only passed to the listener and not answered here.
     */
    private var mPairingPin = ""
    private var mBluetoothAdapter: BluetoothAdapter? = null
    private var mPairedDevices: Set<BluetoothDevice>? = null
    private var mHandler: Handler? = null
    private var selectedDevice: BluetoothDevice? = null
    private var shouldPair = false
    /**
     * Counts restarts triggered by the receiver; after two, the next qualifying bond event fails
     * the attempt; onPairDone resets it to 0.
     */
    private var retryCount = 0
    /**
     * Set just before createBond; the receiver retries only for bond events that arrive more than
     * 10000 ms after this time.
     */
    private var pairingStartTime: Long = 0
    /**
     * Lets the receiver tell a user cancel (bonding dropped after a PIN prompt) from a silent
     * failure.
     */
    private var isPinRequested = false
    /**
     * Set by onPairDone and cleared at each attempt; the timer checks it so no timeout is reported
     * after an outcome.
     */
    private var isPairCompleted = false
    private var mPairTimer: Timer? = null

    init {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // The timer runs on a background thread; posting through this main-looper Handler reports
        // the timeout failure on the main thread.
        mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MESSAGE_PAIRING_FAILED) {
                    // msg.obj holds the text the timer task put in the message.
                    onPairDone(false, false,msg.obj.toString())
                }
            }
        }
    }

    /**
     * Requires a non-null default adapter, since it is dereferenced with !!. A retry from the
     * receiver re-enters here with the stored address and PIN.
     */
    fun tryPairDevice(address: String, pin: String = "") {
        // An earlier attempt's timer would time out this one.
        mPairTimer?.cancel()
        isPinRequested = false
        isPairCompleted=false
        val filter = IntentFilter()
        // Below API 19 the pairing-request action is not added, so only bond-state changes reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filter.addAction(BluetoothUtils.PAIRING_REQUEST)
        }
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        // Registered before the bond starts so that no broadcast is missed; every finishing path
        // calls releaseRegister.
        mContext.registerReceiver(mPairReceiver, filter)
        mPairingPin = pin
        // A snapshot of bonded devices, used only to decide whether a bond must be created.
        mPairedDevices = mBluetoothAdapter!!.bondedDevices
        mDeviceAddress = address
        try {
            selectedDevice = mBluetoothAdapter!!.getRemoteDevice(mDeviceAddress)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // LE devices count as success at once, with isBle true and no bonding.
                if (selectedDevice!!.type == BluetoothDevice.DEVICE_TYPE_LE) {
                    onPairDone(true, true);
                    return
                }
            }
            shouldPair = true
            // Addresses are compared as exact strings, so a case difference counts as a different
            // device.
            for (pairedDevice in mPairedDevices!!) {
                if (pairedDevice.address == mDeviceAddress) {
                    shouldPair = false
                    break
                }
            }

            if (selectedDevice == null) {
                onPairDone(false, false,"Device with address $mDeviceAddress not found")
            }
            if (shouldPair) {
                SdkLogUtils.d("Create Bond")
                pairingStartTime = System.currentTimeMillis()
                // The Boolean from createBond is not checked; the outcome comes from broadcasts or
                // the timer.
                BluetoothUtils.createBond(selectedDevice!!)
                val commandTimer = Timer();
                mPairTimer = commandTimer
                // Report a timeout if pairing has not finished within 30 seconds
                commandTimer.schedule(object : TimerTask() {
                    override fun run() {
                        if(!isPairCompleted){
                            mHandler!!.sendMessage(mHandler!!.obtainMessage(MESSAGE_PAIRING_FAILED, "Pairing timeout"))
                        }
                        // Runs once after 30000 ms whatever the outcome, so the receiver is
                        // unregistered even when pairing already finished.
                        releaseRegister()
                        commandTimer.cancel();
                    }

                }, 30000);
            } else {
                // The device is already bonded, so success is reported without calling createBond.
                onPairDone(true, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception, including an invalid address rejected by getRemoteDevice, ends the
            // attempt as a failure carrying the exception's message.
            onPairDone(false, false,SdkUtils.getErrorMessage(e))
        }
    }

    /**
     * Reports the outcome of the current attempt. It can be called from the receiver, from the
     * Handler after a timeout, or directly from tryPairDevice. isBle is passed through to the
     * listener.
     */
    fun onPairDone(success: Boolean, isBle: Boolean, errorMessage : String = "") {
        // Resets the retry budget so the next attempt again gets two retries.
        retryCount = 0
        isPairCompleted=true
        try {
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter!!.cancelDiscovery()
            }
        } catch (e: Exception) {
            // A failure to cancel discovery is only printed and does not stop the listener call.
            e.printStackTrace()
        }
        // releaseRegister swallows the error from unregistering twice, so this call and the
        // timer's call can both run.
        releaseRegister()
        if (success) {
            mPairListener.onPairSuccess(isBle)
        } else {
            mPairListener.onFailure(errorMessage);
        }
    }

    private val mPairReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Ignores broadcasts about other devices.
            if (selectedDevice != intent
                    .getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)) return
            var variant = -1
            var state: Int
            var prevState: Int
            if (BluetoothUtils.PAIRING_REQUEST == intent.action) {
                variant = intent
                    .getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1)
                // Only the PIN variant is handled; other pairing variants pass through untouched.
                if (variant == BluetoothDevice.PAIRING_VARIANT_PIN) {
                    SdkLogUtils.d("Request Pin")
                    isPinRequested = true
                    mPairListener.onRequestPin();
                    // Without a stored PIN, entering it is left to the listener or the system
                    // prompt.
                    if (mPairingPin.isBlank()) {
                        return
                    }
                    // setPin converts the PIN to bytes; a PIN longer than 16 bytes becomes null
                    // there.
                    BluetoothUtils.setPin(selectedDevice!!, mPairingPin)
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                SdkLogUtils.d("State changed from $prevState to $state")
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    onPairDone(true, false)
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                    // A bonded device losing its bond counts as failure, with an empty message.
                    onPairDone(false, false)
                } else if (state == BluetoothDevice.BOND_BONDING && prevState == BluetoothDevice.BOND_NONE) {
                    // Bond events within 10 s of createBond are ignored. Example: an event at 12 s
                    // with retryCount 1 raises it to 2 and restarts; the next such event fails the
                    // attempt.
                    if (System.currentTimeMillis() - pairingStartTime > 10000) {
                        if (retryCount < 2) {
                            retryCount++
                            tryPairDevice(mDeviceAddress, mPairingPin)
                        } else {
                            onPairDone(false, false,"Cannot pair with this device")
                        }
                    }
                } else if (state == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                    // Falling back to BOND_NONE after a PIN prompt is taken as the user
                    // cancelling.
                    if (isPinRequested) {
                        onPairDone(false, false, "User have cancelled the pairing")
                    } else {
                        // A drop within 10 s gives no report here, so the 30-second timer reports
                        // the timeout.
                        if (System.currentTimeMillis() - pairingStartTime > 10000) {
                            if (retryCount < 2) {
                                retryCount++
                                tryPairDevice(mDeviceAddress, mPairingPin)
                            } else {
                                onPairDone(false, false, "Cannot pair with this device")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Public so the timer task can call it; the empty catch covers the exception Android throws
     * when the receiver is not registered.
     */
    fun releaseRegister() {
        try {
            mContext.unregisterReceiver(mPairReceiver)
        } catch (e: Exception) {
        }
    }

}
