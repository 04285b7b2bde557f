/*
 * Shows a button whose text is the current choice. Tapping it opens a single-choice dialog built
 * from the inherited mArrayList. Picking an entry updates the inherited mSendContent and
 * mDefaultShowContent, relabels the button and reports both values to CallBackChoice. show() must
 * run after the defaults and choice data are set, because it copies mDefaultShowContent onto the
 * button and attaches the click and long-click listeners. When a CallBackLongClick is set, a long
 * click goes to it instead of opening the dialog.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button

import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackLongClick
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.BaseDialog

/**
 * 单选框。
 *
 * 点击后弹窗，弹窗里面有单选项,用户选择后关闭弹窗，将选择的项目返回
 */
class MySingleChoice(context: Context) : BaseChooseUI(context) {
    private val myButton: Button = Button(myContext)

    private var myCallBackChoice: CallBackChoice? = null
    private var myCallBackLongClick: CallBackLongClick? = null
    /**
     * Display texts of the dialog that is currently open. They are rebuilt each time it opens, so
     * the tap handler can map the chosen position back to a label.
     */
    private var items: Array<CharSequence?>? = null


    /**
     * 设置对话框
     */
    private fun showDialog() {
        val dialog = object : BaseDialog(myContext) {
            override fun setBuilder(builder: AlertDialog.Builder) {

                items = arrayOfNulls(mArrayList!!.size)
                val count = mArrayList!!.size
                // Stays -1, which checks no entry, when no send value equals mSendContent. With
                // duplicates the last match wins: entries sending "0", "1", "1" with mSendContent
                // "1" check position 2.
                var defaultItem = -1

                // 获取显示内容，显示在选项处
                for (x in 0 until count) {
                    val sendContent = mArrayList!![x][BaseUIConstant.sendContent]
                    if (sendContent == mSendContent) {
                        defaultItem = x
                    }

                    items!![x] = mArrayList!![x][BaseUIConstant.showContent]
                }


                // 设置单选项
                builder.setSingleChoiceItems(items, defaultItem) { dialog, which ->
                    // which is position
                    // 将当前显示内容显示到按钮上
                    myButton.setText(items!![which])

                    /*
                     * 将当前选择项存储起来
                     */
                    mSendContent = mArrayList!![which][BaseUIConstant.sendContent]
                    mDefaultShowContent = items!![which].toString()


                    // 返回内容到用户
                    if (myCallBackChoice != null) {
                        myCallBackChoice!!.onChooseData(mSendContent, mDefaultShowContent!!)
                    }

                    // The choice is stored and reported before the dialog closes, so the callback
                    // already sees the new values.
                    dialog.cancel()
                }
            }
        }
        dialog.initDialog()

        dialog.show()

    }


    /**
     * 增加监听事件。
     */
    private fun setListener() {
        // 点击事件
        myButton.setOnClickListener {
            showDialog()
        }

        //长按事件
        myButton.setOnLongClickListener {
            if (myCallBackLongClick != null) {
                myCallBackLongClick!!.LongClick()
            }

            // Consumed when the callback takes it, so the click's dialog does not open as well.
            myCallBackLongClick != null
        }
    }


    override val view: View
        get() = myButton

    override fun show() {
        // 设置显示的值
        myButton.text = mDefaultShowContent
        // 监听器
        setListener()
    }


    /**
     * 设置 CallBackChoice 接口，当用户选择时候会返回数据
     */
    fun SetCallBackChoice(myCallBackChoice: CallBackChoice) {
        this.myCallBackChoice = myCallBackChoice
    }

    /**
     * 设置 CallBackLongClick 接口，当用户长按事件发生时候
     */
    fun SetCallBackLongClick(myCallBackLongClick: CallBackLongClick) {
        this.myCallBackLongClick = myCallBackLongClick
    }


}
