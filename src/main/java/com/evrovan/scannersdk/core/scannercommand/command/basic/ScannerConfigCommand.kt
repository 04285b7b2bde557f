/*
 * Base for configurable scanner commands: subclasses add input objects to the inherited sendConfig
 * list, and commandText rebuilds the command by putting each input's sendContent, with a slash
 * before each, between the first and last slash-separated parts of the inherited text.
 */
package com.evrovan.scannersdk.core.scannercommand.command.basic

import android.content.Context
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputChoose

abstract class ScannerConfigCommand(context: Context) : ScannerCommand(context) {


    protected var mReadConfigCommend: String? = null

    protected fun addCommandInput(commandInput: IInputBase) {
        super.sendConfig.add(commandInput)
    }

    protected fun addCommandInput(sendUnitInputChoose: IInputChoose) {
        super.sendConfig.add(sendUnitInputChoose)
    }

    abstract fun configCommandInputs(configString : String)

    val configCommend: String?
        get() = mReadConfigCommend


    override var commandText: String
        get() {
            val parts = super.commandText.split("/")
            // Example: a base of "A/x/B" with inputs sending "1" and "2" gives "A/1/2B"; the last
            // part follows without a slash.
            var newCommand = parts[0]
            for (input in sendConfig) {
                newCommand += "/" + input.sendContent
            }
            newCommand += parts[parts.size - 1]
            return newCommand
        }
        set(value : String) {
            super.commandText = value
        }


    /**
     * @param Show
     * @param Send
     * @return 用于匹配用户选择和程序内部的值的对应
     */
    protected fun getArrayList(Show: Array<String>, Send: Array<String>): ArrayList<ArrayList<String>> {

        // Each inner list holds Send[x] at index 0 and Show[x] at index 1; Send must be at least
        // as long as Show, or indexing throws.
        var myArrayList = ArrayList<ArrayList<String>>();

        for(x in 0 until Show.size){

            var arrayList = ArrayList<String>();
            arrayList.add(Send[x]);
            arrayList.add(Show[x]);
            myArrayList.add(arrayList);
        }

        return myArrayList;
    }
}
