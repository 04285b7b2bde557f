/*
 * Builds the commands of one type: function commands are trigger on and then trigger off, the read
 * type has scan once, and any other type has none. A command's id is its position in that fixed
 * order, so for the function type id 0 is SendOpenRead and id 1 is SendCloseRead, and reordering
 * commandsOfType changes every id.
 */
package com.evrovan.scannersdk.core.scannercommand.commandgroup

import android.content.Context
import com.evrovan.scannersdk.core.basic.consts.SdkConstants
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendCloseRead
import com.evrovan.scannersdk.core.scannercommand.command.functional.SendOpenRead
import com.evrovan.scannersdk.core.scannercommand.command.read.ReadScanOnce

/**
 * The commands of one type (SdkConstants.SCANNER_COMMAND_TYPE_*). A command's id is its position
 * in the type's list.
 */
class CommandGroup(private val context: Context, private val commandType: Int) {
    val commandList = ArrayList<ScannerCommand>()

    /**
     * New instances are made on each call, so getCommand never returns an object held in
     * commandList.
     */
    private fun commandsOfType(): List<ScannerCommand> = when (commandType) {
        SdkConstants.SCANNER_COMMAND_TYPE_FUNCTION -> listOf(SendOpenRead(context), SendCloseRead(context))
        SdkConstants.SCANNER_COMMAND_TYPE_READ -> listOf(ReadScanOnce(context))
        else -> emptyList()
    }

    /**
     * Clearing first keeps repeated calls from adding the same commands twice.
     */
    fun addAllCommands() {
        commandList.clear()
        commandList.addAll(commandsOfType())
    }

    /**
     * Null for an unknown id.
     */
    fun getCommand(commandId: Int): ScannerCommand? = commandsOfType().getOrNull(commandId)
}
