package com.evrovan.scannersdk.core.session.bluetooth.connect.ble

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import android.util.Log

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkReceiveConfig

import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */

/**
 * Class BluetoothLeService
 *
 * @property context Context
 * @property mBluetoothDeviceAddress String
 * @constructor
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
@SuppressLint("MissingPermission")
class BluetoothLeService(private val context: Context, private val mBluetoothDeviceAddress: String?, internal var mLeServiceListener: BluetoothLeServiceListener) {

    private var mBluetoothManager :BluetoothManager?=null
    private var mBluetoothAdapter:BluetoothAdapter?=null
    private var mBluetoothGatt:BluetoothGatt?=null
    private var mConnectionState = STATE_DISCONNECTED
    private var writeCharacteristic:BluetoothGattCharacteristic?=null
    private var writeNotifyGattService:BluetoothGattService?=null

    private var readCharacteristic:BluetoothGattCharacteristic?=null
    private var readNotifyGattService:BluetoothGattService?=null
    private var isCharacteristicReady = false
    private var isWritePending = false

      /**
      * BluetoothLeService.mGattCallback()
      *  Implements callback methods for GATT events that the app cares about.  For example,
      *  connection change and services discovered.
      */
    private val mGattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.d("BluetoothLeService", String.format(Locale.getDefault(), "Disconnected - status %d - state %d", status, newState))
            }
            // Only a successful status is trusted for newState. Any other status is reported as a
            // connect failure, whatever the new state is.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // onConnected fires before services are discovered, so sends made right after
                    // it go through the polling path in sendData.
                    mLeServiceListener.onConnected()
                    mConnectionState = STATE_CONNECTED
                    // mBluetoothGatt is null after close(). In that case discovery is not started
                    // for this callback.
                    if (mBluetoothGatt != null) {
                        Log.d("BluetoothLeService", "Attempting to start service discovery:" + mBluetoothGatt!!.discoverServices())
                        if(SdkReceiveConfig.logDataTransaction){
                            SdkContext.logger?.logDataTransaction("BLE:Connected to GATT server.")
                        }
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    mConnectionState = STATE_DISCONNECTED
                    if(SdkReceiveConfig.logDataTransaction){
                        SdkContext.logger?.logDataTransaction("BLE:Disconnected to GATT server.")
                    }
                    mLeServiceListener.onDisconnected()
                    // The link is already down, so close(false) only releases the GATT client and
                    // does not request a disconnect.
                    close(false)
                }
            } else {
                if (status == 8) {
                    // link loss
                    Log.d("BluetoothLeService", "Disconnected abnormally")
                }
                Log.d("BluetoothLeService", "onConnectionStateChange----: Connection status is abnormal:" + status)
                mLeServiceListener.onConnectFailed("[GS]Devcie disconnected with status:${status}")
                // Every abnormal status, including link loss, ends in onConnectFailed followed by
                // releasing the client.
                close(false)
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Both lookups use the same service UUID. The write characteristic is fff2 and the
                // notify characteristic is fff1. A device without this service or the notify
                // characteristic is reported as a connect failure.
                writeNotifyGattService = getSupportedGattServices(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                writeCharacteristic = writeNotifyGattService?.getCharacteristic(UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"))

                readNotifyGattService = getSupportedGattServices(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"))
                readCharacteristic = readNotifyGattService?.getCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"))
                if (readCharacteristic == null) {
                    mLeServiceListener.onConnectFailed("[GS]LE notify characteristic not found")
                    close(true)
                    return
                }

                // Notifications must be on before any write. isCharacteristicReady is set once the
                // descriptor write is answered, and that flag releases sends that are waiting in
                // sendData.
                setCharacteristicNotification(readCharacteristic!!,true)

                // The lock belongs only to this callback and nothing here calls notify on it, so
                // the callback thread always waits the full second unless interrupted. That gives
                // the descriptor write queued just before it one second before this callback
                // returns.
                synchronized(lock) {
                    try {
                        lock.wait(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }

            } else {
                Log.w("BluetoothLeService", "onServicesDiscovered received: " + status)
                mLeServiceListener.onConnectFailed("[GS]Discover LE services failed with status:${status}")
                close(true)
            }
            if(SdkReceiveConfig.logDataTransaction){
                SdkContext.logger?.logDataTransaction("BLE:onServicesDiscovered received: $status")
            }
        }

        private val lock = java.lang.Object()

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                processReceivedData(characteristic)
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            processReceivedData(characteristic)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            isCharacteristicReady = true
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            synchronized(this@BluetoothLeService) {
                isWritePending = false
                (this@BluetoothLeService as java.lang.Object).notifyAll()
            }
        }
    }

    /**
     * Bytes are handed over one at a time in arrival order. A null or empty value delivers
     * nothing. Synchronizing keeps bytes from a read and a notification from interleaving.
     */
    @Synchronized
    private fun processReceivedData(characteristic: BluetoothGattCharacteristic) {
        val data = characteristic.value
        if (data != null && data.isNotEmpty()) {
            for (byteChar in data) {
                mLeServiceListener.onDataReceived(byteChar)
            }
        }
    }

    /**
     * When the notify channel is not ready yet, the send is polled every 500 ms starting at once.
     * Each not-ready tick adds one, so the eleventh tick at about 5000 ms gives up and the data is
     * dropped.
     */
    @Synchronized
    fun sendData(data: ByteArray) {
        if (!isCharacteristicReady) {
            val timer = Timer()
            var count = 0

            val timerTask = object : TimerTask() {
                override fun run() {
                    if (isCharacteristicReady) {
                        timer.cancel()
                        sendDataByteArray(data)
                    } else {
                        count++
                        if (count > 10) {
                            Log.e("BluetoothLeService", "sendCommand Command [" + String(data) + "] failed, Timeout waiting for LE Characteristic ready")
                            timer.cancel()
                        }
                    }
                }
            }
            timer.schedule(timerTask, 0, 500)
        } else {
            sendDataByteArray(data)
        }
    }


    /**
     * The payload is logged as UTF-8 text. Only the log is affected; the bytes written are
     * unchanged. The GATT refuses a write while the previous one is unanswered, so this waits up to
     * about a second for its answer.
     */
    @Synchronized
    private fun sendDataByteArray(data: ByteArray) {
        if (writeCharacteristic == null) {
            Log.e("BluetoothLeService", "sendCommand Command [" + String(data,
                    Charsets.UTF_8
            ) + "] failed, LE characteristic is null")
            return
        }
        var waits = 0
        while (isWritePending && waits++ < 10) (this as java.lang.Object).wait(100)
        writeCharacteristic!!.value = data
        writeCharacteristic(writeCharacteristic!!)
        Log.d("BluetoothLeService", "sendCommand Command [" + String(data,
                Charsets.UTF_8
        ) + "]")
    }

    /**
     * initialize()
     * Initializes a reference to the local Bluetooth adapter.
     * @return Return true if the initialization is successful.
     */
    private fun initialize(): Boolean {
        if(mBluetoothManager==null){
            mBluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            if(mBluetoothManager==null) {
                mLeServiceListener.onConnectFailed("[GS]Unable to initialize BluetoothManager.")
                return false
            }
        }
        // The adapter is read again on every start, while the manager is fetched only once.
        mBluetoothAdapter = mBluetoothManager!!.adapter
        if(mBluetoothAdapter==null) {
            mLeServiceListener.onConnectFailed("[GS]Unable to obtain a BluetoothAdapter.")
            return false
        }
        return true
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     * The connection result is returned asynchronously in the
     * callback {@code mGattCallback}.
     */
    fun connect(): Boolean {
        // initialize() must run first. start() calls it and then calls this method.
        if (mBluetoothAdapter == null || mBluetoothDeviceAddress == null) {
            Log.w("BluetoothLeService", "BluetoothAdapter not initialized or unspecified address.")
            mLeServiceListener.onConnectFailed("[GS]BluetoothAdapter not initialized or unspecified address.")
            return false
        }
        return try{
            val device = mBluetoothAdapter!!.getRemoteDevice(mBluetoothDeviceAddress)
            if(device==null){
                Log.w("BluetoothLeService", "Device not found. Unable to connect.")
                mLeServiceListener.onConnectFailed("[GS]Device not found.  Unable to connect.")
                false
            }else{
                // With autoConnect set to false, this makes one direct attempt. Its outcome
                // arrives later in onConnectionStateChange, not in this return value.
                mBluetoothGatt = device.connectGatt(context, false, mGattCallback)
                Log.d("BluetoothLeService", "Trying to create a new connection.")
                Log.d("BLE_DEBUG","Connect GATT")
                // The state stays connecting until the callback reports connected or disconnected.
                mConnectionState = STATE_CONNECTING
                true
            }
        }catch (e:Exception){
            Log.e("BluetoothLeService","Connect to BluetoothLE failed:${e.message}")
            mLeServiceListener.onConnectFailed("[GS]Connect to BluetoothLE failed:${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * disconnect the bluetooth connection.
     */
    private fun disconnect() {
        // If there is no client or adapter, this only logs and requests nothing.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("BluetoothLeService", "BluetoothAdapter not initialized")
        }else{
            mBluetoothGatt!!.disconnect()
        }
        Log.e("BLE_DEBUG","Disconnect GATT")
    }

    /**
     * close The connection.
     */
    fun close(disconnect:Boolean) {
        Log.e("BLE_DEBUG","Close GATT")
        if(disconnect){
            disconnect()
        }
        // close() can be called more than once. After the first call the client is null, and read,
        // write and notification setup log and return.
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt!!.close()
            } catch (e: Exception) {
                Log.e("BluetoothLeService", "Close GATT failed:${e.message}")
                e.printStackTrace()
            }
        }
        mBluetoothGatt = null

    }

    /**
     * Reads The characteristic.
     * @param characteristic =>Characteristic to read from.
     */
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("BluetoothLeService", "BluetoothAdapter not initialized")
            if(SdkReceiveConfig.logDataTransaction){
                SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            }
            return
        }
        mBluetoothGatt!!.readCharacteristic(characteristic)
    }

    /**
     * writes The characteristic.
     * @param characteristic =>Characteristic to write from.
     */
    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("BluetoothLeService", "BluetoothAdapter not initialized")
            if(SdkReceiveConfig.logDataTransaction){
                SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            }
            return
        }
        isWritePending = true
        if (!mBluetoothGatt!!.writeCharacteristic(characteristic)) isWritePending = false
    }

    /**
     * Enables or disables notification on a give characteristic.
     * @param characteristic Characteristic to act on.
     * @param enabled If true, enable notification.  False otherwise.
     */
    fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("BluetoothLeService", "BluetoothAdapter not initialized")
            if(SdkReceiveConfig.logDataTransaction){
                SdkContext.logger?.logDataTransaction("BLE:BluetoothAdapter not initialized")
            }
            return
        }
        // This only routes updates for the characteristic to onCharacteristicChanged on this
        // client. The descriptor write below turns them on at the device.
        val success = mBluetoothGatt!!.setCharacteristicNotification(characteristic, enabled)
        if(!success){
            Log.e("BluetoothLeService", "Config LE Notification failed!")
            mLeServiceListener.onConnectFailed("Config LE Notification failed!")
            close(true)
            return
        }

        // Enable notifications on the remote side via the client characteristic configuration descriptor.
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID)
        if (descriptor != null) {
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            // A write is refused while this one is pending: onDescriptorWrite sets the flag.
            if (mBluetoothGatt!!.writeDescriptor(descriptor)) return
        }
        // With no descriptor write pending, sends may go at once. Nothing here resets the flag,
        // so it stays true for the life of this instance.
        isCharacteristicReady = true
    }

    /**
     * Retrieves a supported GATT service on the specific Device.
     *
     * @param UUID uuid => find The Service By UUID
     * The Get is invoked after a successful call to {@code BluetoothGatt.discoverServices()}.
     * @return A {@code BluetoothGattService}  object.
     */
    fun getSupportedGattServices(uuid:UUID): BluetoothGattService? {
        // Returns null before connect, after close, or when the device has no service with this
        // UUID.
        return if (mBluetoothGatt == null) null else mBluetoothGatt!!.getService(uuid)
    }

    /**
     * Retrieves a list of supported GATT services on the specific Device.
     *
     * The Get is invoked after a successful call to {@code BluetoothGatt.discoverServices()}.
     *
     * @return A {@code List} of supported services.
     */
    fun getSupportedGattServices(): List<BluetoothGattService>? {
        // The list is only filled after service discovery succeeds.
        return if (mBluetoothGatt == null) null else mBluetoothGatt!!.services
    }

    companion object{
        private const val STATE_DISCONNECTED = 0
        private const val STATE_CONNECTING = 1
        private const val STATE_CONNECTED = 2
        private val CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    /**
     * connect() has already reported onConnectFailed by the time it returns false. The
     * close(false) call only releases any client that was created.
     */
    fun start(){
        if(!initialize()) return
        Log.d("BluetoothLeService", "LE_Connect:Connect to LE device")
        if(!connect()){
            close(false)
        }
    }
}
