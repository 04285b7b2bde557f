/*
 * A one-method callback that is handed a configuration-data string.
 */
package com.evrovan.scannersdk.core.basic.interfaces.dataprocess

interface OnConfigDataListener {
    fun ConfigData(data: String)
}
