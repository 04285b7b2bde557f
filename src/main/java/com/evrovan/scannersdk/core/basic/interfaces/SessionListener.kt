/*
 * Tells the caller when a started session can connect, or that starting timed out.
 */
package com.evrovan.scannersdk.core.basic.interfaces

interface SessionListener {
    fun onSessionReady(session: IConnectSession)
    fun onSessionStartTimeOut(session: IConnectSession)
}
