/*
 * Sends scanner commands over an IConnectSession, either given directly or looked up by id in a
 * CommandGroup built from the constructor's commandType. connectSession must be assigned before
 * any send, because every send dereferences it with !!. Read commands first start a read listener
 * through the CommandController and, on old firmware, send an open-then-close trigger sequence
 * before the command text itself.
 */
package com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender

import android.content.Context

import com.evrovan.scannersdk.core.basic.SdkContext
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerReadCommand
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendCloseRead
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.scannercommand.commandgroup.CommandGroup

open class CommandSender(
    protected var mContext: Context,
    protected var mCommandController: CommandController,
    commandType: Int
) {
    var connectSession: IConnectSession? = null
    protected var mCommandGroup: CommandGroup? = null
    /**
     * 初始化设置指令列表
     */
    init {
        setCommandGroup(commandType)
    }

    private fun setCommandGroup(commandType: Int) {
        mCommandGroup = CommandGroup(mContext, commandType)
    }

    /**
     * 发送指令
     */
    protected fun sendCommand(command: ScannerCommand?) {
        // A null command is dropped without sending anything.
        if (command == null) {
            return
        }
        val commandText = command.commandText
        if (command is ScannerReadCommand) {
            //扫码前发送关闭触发键指令
            if (SdkContext.isOldFirmware()) {
                sendCloseReadCommand() //老版本需要
            }

            //开启等待扫码指令
            mCommandController.startCommandListeners(mContext, command, SdkConstants.SCANNER_COMMAND_TYPE_READ)
        }
        connectSession!!.sendData(commandText)
    }

    /**
     * 发送关闭开启触发键指令
     */
    fun sendCloseReadCommand() {
        //发送发送开启触发键指令
        connectSession!!.sendData(SendOpenRead.getCommand())
        // Blocks the calling thread for about 250 ms in total, and an interrupted sleep is printed
        // while the sequence carries on.
        try {
            Thread.sleep(200)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        //发送发送关闭触发键指令
        connectSession!!.sendData(SendCloseRead.getCommand())
        try {
            Thread.sleep(50)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * 根据ID发送指令
     */
    fun sendCommand(commandId: Int) {
        // Goes through the same null check and read handling as a command passed directly.
        sendCommand(mCommandGroup?.getCommand(commandId))
    }
}
