/*
 * Builds a settings dialog for one ScannerCommand, with one labelled input widget per entry of its
 * sendConfig, stacked in a scrolling column. On submit, each widget's content is written back into
 * the matching config entry, and the command text is sent through the IConnectSession. Widgets and
 * config entries are matched by position, so mUIList must hold the widgets in the same order as
 * sendConfig. The constructor calls initDialog.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.evrovan.scannersdk.core.basic.interfaces.IConnectSession
import com.evrovan.scannersdk.core.scannercommand.command.basic.ScannerCommand
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputBase
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.IInputChoose
import com.evrovan.scannersdk.core.scannercommand.command.config.Input.InputEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseChooseUI
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant
import com.evrovan.scannersdk.core.scannercommand.layout.ui.IBaseUI
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyEditText
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyMultipleSingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySingleChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MySpinner
import com.evrovan.scannersdk.core.scannercommand.layout.ui.MyToggleButton
import com.evrovan.scannersdk.support.utils.ResourceUtils

class ConfigDialog(context: Context, private val mConnectionSession: IConnectSession, private val mCommand: ScannerCommand) : BaseDialog(context) {
    /**
     * Filled by setBuilder in sendConfig order and read by index in sendCommand.
     */
    private val mUIList = ArrayList<IBaseUI>()


    init {
        super.initDialog()
    }


    override fun setBuilder(builder: AlertDialog.Builder) {
        builder.setIcon(android.R.drawable.ic_dialog_info)
        builder.setTitle(mCommand.displayName)
        val mainScroll = ScrollView(mContext)

        val linearLayout = LinearLayout(mContext)
        linearLayout.orientation = LinearLayout.VERTICAL
        mainScroll.addView(linearLayout)

        // The description label goes above its widget. Each widget is recorded right after it is
        // added, which keeps index x of mUIList tied to sendConfig[x].
        for (unitConfig in mCommand.sendConfig) {
            val textView = TextView(mContext)
            textView.text = unitConfig.configDescription


            val myBaseUI = configUI(unitConfig)


            linearLayout.addView(textView)
            linearLayout.addView(myBaseUI.view)
            mUIList.add(myBaseUI)
        }

        builder.setView(mainScroll)
        builder.setPositiveButton(ResourceUtils.getString(mContext, "gs_submit")) { dialog, id ->
            sendCommand(mCommand)
            dialog.cancel()
        }
        builder.setNegativeButton(ResourceUtils.getString(mContext, "gs_cancel")) { dialog, id -> dialog.cancel() }


    }

    /**
     * 输入一个配置项目，返回生成好的UI元素
     */
    private fun configUI(inputConfig: IInputBase): IBaseUI {
        var myBaseUI: IBaseUI? = null // 输出的UI元素

        // An inputUI value that matches none of these cases leaves myBaseUI null, and the !! below
        // then throws NullPointerException.
        when (inputConfig.inputUI) {
            BaseUIConstant.toggleButton -> myBaseUI = MyToggleButton(mContext)
            BaseUIConstant.spinner -> myBaseUI = MySpinner(mContext)
            BaseUIConstant.editText -> {
                var editText: InputEditText? = null
                if (inputConfig is InputEditText) {
                    editText = inputConfig
                }
                myBaseUI = MyEditText(mContext)

                // The editText case needs the config to be an InputEditText with both keyListener
                // and textWatcher set, otherwise a !! throws.
                myBaseUI.setEnterType(editText!!.keyListener!!, editText.textWatcher!!)

            }
            BaseUIConstant.multipleChoice -> myBaseUI = MyMultipleChoice(mContext)
            BaseUIConstant.singleChoice -> myBaseUI = MySingleChoice(mContext)
            BaseUIConstant.multipleSingleChoice -> myBaseUI = MyMultipleSingleChoice(mContext)
        }

        // Defaults and choice data are set before show(), because the widgets' show() reads them
        // to set their starting text and selection.
        myBaseUI!!.setDefaultSendContent(inputConfig.sendContent)
        myBaseUI.setDefaultShowContent(inputConfig.showContent)

        if (myBaseUI is BaseChooseUI) {
            // 如果是选择类型UI，需要设置 内部 数据
            if (inputConfig is IInputChoose) {
                myBaseUI.setDefaultChooseData(inputConfig.showArrayList())
            }
        }

        myBaseUI.show() // 完成初始化，数据传递

        return myBaseUI
    }

    private fun sendCommand(command: ScannerCommand) {
        val count = mUIList.size
        for (x in 0 until count) {
            // Each config entry takes the current content of the widget at the same index.
            command.sendConfig[x].sendContent(mUIList[x].content)

        }

        // Read only after every entry has been given its content.
        val commandText = command.commandText

        mConnectionSession.sendData(commandText)

    }

}
