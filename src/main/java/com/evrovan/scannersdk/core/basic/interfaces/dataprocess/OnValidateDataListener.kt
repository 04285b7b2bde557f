/*
 * A one-method callback that is handed a validation-data string.
 */
package com.evrovan.scannersdk.core.basic.interfaces.dataprocess

interface OnValidateDataListener {
    fun Validate(data: String)
}
