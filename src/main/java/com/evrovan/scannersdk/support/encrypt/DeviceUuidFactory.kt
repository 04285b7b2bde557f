package com.evrovan.scannersdk.support.encrypt

import android.content.Context
import java.util.UUID

/**
 * A UUID for this device, made once and kept in SharedPreferences.
 */
class DeviceUuidFactory(private val context: Context) {
    fun getDeviceUuid(): UUID {
        val prefs = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE)
        val stored = prefs.getString("device_uuid", null)
        if (stored != null) return UUID.fromString(stored)
        val uuid = UUID.randomUUID()
        prefs.edit().putString("device_uuid", uuid.toString()).apply()
        return uuid
    }
}
