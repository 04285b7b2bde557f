/*
 * Shows the command group's commands in a single-choice dialog and sends the one the user picks.
 * showListDialog loads every command into the group before it builds the dialog, because the item
 * array is sized from the command list. A pick starts SendCommandTask, which waits 200 ms off the
 * main thread and then passes the command to the inherited sendCommand in onPostExecute.
 */
package com.evrovan.scannersdk.core.scannercommand.commandcontrol.sender

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.os.AsyncTask

import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.commandcontrol.CommandController
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.BaseDialog

class CommandListSender(context: Context, commandController: CommandController, commandType: Int) : CommandSender(context, commandController, commandType) {
    var listName: String? = null
    var isShowCommand = false //是否显示扫码头指令

    /**
     * 指令列表,弹出选择dialog
     */
    fun showListDialog() {
        mCommandGroup!!.addAllCommands()
        buildSelectDialog()
    }

    private fun buildSelectDialog() {
        val dialog: BaseDialog = object : BaseDialog(mContext) {
            override fun setBuilder(builder: AlertDialog.Builder) {
                val items = arrayOfNulls<CharSequence>(mCommandGroup!!.commandList.size)
                for (x in items.indices) {
                    items[x] = mCommandGroup!!.commandList[x].displayName
                    if (isShowCommand) {
                        // The command text is appended directly after the display name, with no
                        // separator between them.
                        items[x] = items[x].toString() + mCommandGroup!!.commandList[x].commandText
                    }
                }
                builder.setTitle(listName)
                // A checked index of -1 leaves no item preselected, and which is the tapped row's
                // index into commandList, matching the items array built above.
                builder.setSingleChoiceItems(items, -1) { dialog, which ->
                    val task = SendCommandTask()
                    task.execute(mCommandGroup!!.commandList[which])
                    // The task is started before the dialog is cancelled, and its send happens
                    // later, in onPostExecute.
                    dialog.cancel()
                }
            }
        }
        dialog.initDialog()
        dialog.show()
    }

    //异步方式发关指令
    @SuppressLint("StaticFieldLeak")
    private inner class SendCommandTask : AsyncTask<ScannerCommand, Int, ScannerCommand>() {
        override fun doInBackground(vararg command: ScannerCommand): ScannerCommand {
            //延时
            Thread.sleep(200)
            return command[0]
        }

        override fun onPostExecute(command: ScannerCommand) {
            sendCommand(command)
        }
    }
}
