package com.evrovan.scannersdk.core.scannercommand.commandcontrol

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.basic.interfaces.dataprocess.OnReadDataListener
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand

/**
 * Waits for the scanner's answer to a command and reports it through the session's comm
 * controller.
 */
class CommandController(private val session: IConnectSession) {
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * For a read command the scanner's next data is the answer. Without one within
     * RESPONSE_TIMEOUT ms, onCommandNoResponse is reported.
     */
    fun startCommandListeners(context: Context, command: ScannerCommand, type: Int) {
        if (type != SdkConstants.SCANNER_COMMAND_TYPE_READ) return
        val commController = session.commController
        val dataProcessUnit = commController.dataProcessUnit
        val listener = object : OnReadDataListener {
            override fun Read(data: String) {
                dataProcessUnit.onReadListener = null
                commController.onCommandResponse(command.displayName, data)
            }
        }
        dataProcessUnit.onReadListener = listener
        mHandler.postDelayed({
            if (dataProcessUnit.onReadListener === listener) {
                dataProcessUnit.onReadListener = null
                commController.onCommandNoResponse("No response from the scanner for ${command.displayName}")
            }
        }, RESPONSE_TIMEOUT)
    }

    companion object {
        const val RESPONSE_TIMEOUT = 5000L
    }
}
