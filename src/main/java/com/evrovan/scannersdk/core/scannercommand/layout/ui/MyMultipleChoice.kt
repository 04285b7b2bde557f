/*
 * Shows a button holding the current multi-selection and, on click, opens a checkbox dialog over
 * the showContent values of mArrayList. The boxes are pre-checked from the space-separated
 * mDefaultShowContent, and each check or uncheck edits mSelectedList. Submitting joins that list
 * into the button text, mDefaultShowContent and mSendContent. Cancelling leaves those fields as
 * they were, so the next click rebuilds the checks from the last submitted text.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.support.utils.ResourceUtils

class MyMultipleChoice(context: Context) : BaseChooseUI(context) {

    private val mButton = Button(myContext)
    /**
     * Holds the showContent strings of checked items in the order they were checked; it is cleared
     * on each button click and refilled by setDefaultChoose.
     */
    private val mSelectedList = ArrayList<String>()

    private fun showDialog() {
        val dialog = AlertDialog.Builder(myContext)
        val items: Array<CharSequence?> = arrayOfNulls(mArrayList!!.size)
        val checkedItems = BooleanArray(mArrayList!!.size)

        for (x in 0 until mArrayList!!.size) {
            items[x] = mArrayList!![x][BaseUIConstant.showContent]
        }

        // Runs before setMultiChoiceItems so the dialog opens with the defaults checked and
        // mSelectedList already holding them.
        setDefaultChoose(checkedItems)

        dialog.setMultiChoiceItems(items, checkedItems) { _, which, isChecked ->
            if (isChecked) { // 每次选中都存入列表
                mSelectedList.add(mArrayList!![which][BaseUIConstant.showContent])
            } else {  // 取消选中都删除列表
                // remove drops only the first equal string, so one uncheck undoes exactly one
                // earlier add.
                mSelectedList.remove(mArrayList!![which][BaseUIConstant.showContent])
            }
        }
        dialog.setPositiveButton(ResourceUtils.getString(myContext, "gs_submit")) { dialog1, _ ->
            /*将列表设置成string类型的数组
               设置到按钮上，将按钮展示内容和发送内容都设置成对应的值
             */
            val chosen = getAllChar()
            mButton.text = chosen.trim { it <= ' ' }
            mSendContent = AllCharacter.GetAllChart(chosen.trim { it <= ' ' })
            mDefaultShowContent = chosen.trim { it <= ' ' }
            dialog1.cancel()
        }
        dialog.setNegativeButton(ResourceUtils.getString(myContext, "gs_cancel")) { dialog12: DialogInterface, _: Int -> dialog12.cancel() }
        dialog.create().show()
    }

    /**
     * Joins with single spaces and trims, so an empty selection yields "".
     */
    private fun getAllChar(): String {
        var chosen = ""
        for (x in 0 until mSelectedList.size) {
            chosen = chosen + mSelectedList[x] + " "
        }
        return chosen.trim { it <= ' ' }
    }

    /**
     * 设置默认显示
     *
     * @param checkedItems 各选项的选中状态
     */
    private fun setDefaultChoose(checkedItems: BooleanArray): Boolean {
        // An empty default string splits to nothing, so no item starts checked.
        val defaultChooseString = mDefaultShowContent!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (x in defaultChooseString.indices) {
            for (y in 0 until mArrayList!!.size) {
                val temp = mArrayList!![y][BaseUIConstant.showContent]
                if (defaultChooseString[x] == temp) {
                    checkedItems[y] = true
                    mSelectedList.add(temp)
                }
            }
        }
        return false
    }

    private fun setListener() {
        mButton.setOnClickListener {
            // Clearing first stops entries from an earlier, possibly cancelled, dialog from being
            // counted twice.
            mSelectedList.clear()
            showDialog() //创建dialog
        }
    }

    override fun show() {
        mButton.text = mDefaultShowContent // 设置按钮展示内容
        setListener()
    }

    override val view: View
        get() = mButton
}
