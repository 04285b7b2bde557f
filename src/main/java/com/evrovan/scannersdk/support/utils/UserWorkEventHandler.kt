/*
 * A callback that does work on an untyped data object.
 */
package com.evrovan.scannersdk.support.utils

interface UserWorkEventHandler {
    fun doWork(data: Any)
}
