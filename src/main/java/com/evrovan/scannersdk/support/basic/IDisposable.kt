/*
 * Anything whose resources are released by a single dispose call.
 */
package com.evrovan.scannersdk.support.basic

interface IDisposable {
    fun dispose()
}
