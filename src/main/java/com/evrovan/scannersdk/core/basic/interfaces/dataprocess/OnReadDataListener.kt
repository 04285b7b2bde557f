/*
 * One-shot receiver of the data that answers a read command.
 */
package com.evrovan.scannersdk.core.basic.interfaces.dataprocess

interface OnReadDataListener {
    fun Read(data: String)
}
