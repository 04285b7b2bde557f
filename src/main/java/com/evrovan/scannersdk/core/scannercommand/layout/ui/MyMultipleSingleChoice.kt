/*
 * Builds a row of MySingleChoice widgets inside a horizontal scroll view, one per space-separated
 * token of mDefaultShowContent. An add button beside the scroll view appends an empty one. A long
 * click on any widget opens CharLongClickDialog, which can delete that widget or replace its
 * value. mySingleList and myChoiceLayout are appended to and removed from together, so list order
 * matches on-screen order, and content joins each widget's content in that order.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import com.evrovan.scannersdk.core.scannercommand.command.config.Character.AllCharacter
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackChoice
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CallBackLongClick
import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CharLongClickListener
import com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog.CharLongClickDialog

/**
 * 用途：包含多个单选
 */
class MyMultipleSingleChoice : BaseChooseUI {

    //这里是包含所有容器LinearLayout
    private val myLinearLayout = LinearLayout(myContext)

    /**
     * Weight 1 gives the scroll view the row's leftover width, which keeps the add button at the
     * right end.
     */
    private val myHorizontalScrollView = HorizontalScrollView(myContext)
    internal val myChoiceLayout = LinearLayout(myContext)
    // 记录一共有多少个单独的选择项
    internal val mySingleList = ArrayList<MySingleChoice>()


    constructor(context: Context) : super(context) {
        //设置容器1的view的最外层控件的横向或者竖向
        myLinearLayout.orientation = LinearLayout.HORIZONTAL
        myChoiceLayout.orientation = LinearLayout.HORIZONTAL
        myHorizontalScrollView.addView(myChoiceLayout)
        myHorizontalScrollView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        myLinearLayout.addView(myHorizontalScrollView)
    }

    /**
     * 控件初始化
     */
    private fun init() {
        // Example: "A B" yields two choices showing "A" and "B", while an empty string splits to
        // nothing and leaves only the add button.
        val items = mDefaultShowContent!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (x in items.indices) {
            addSingleChoice(items[x])
        }
        // The add button sits in myLinearLayout beside the scroll view, so it stays visible while
        // the choices in myChoiceLayout scroll.
        myLinearLayout.addView(addButton())
    }

    private fun addButton(): ImageButton {
        val btn = ImageButton(myContext)
        btn.setImageResource(android.R.drawable.ic_input_add)
        btn.setOnClickListener { addSingleChoice("") }
        return btn
    }
    /**
     * Each new choice gets the same option list, and its send content is computed from its text by
     * AllCharacter.GetAllChart, including the empty text the add button passes.
     */
    private fun addSingleChoice(text: String) {
        val singleChoice = MySingleChoice(myContext)
        mySingleList.add(singleChoice)
        singleChoice.setDefaultChooseData(mArrayList!!)
        singleChoice.setDefaultSendContent(AllCharacter.GetAllChart(text))
        singleChoice.setDefaultShowContent(text)
        //设置接受选择结果回调接口
        singleChoice.SetCallBackChoice(object : CallBackChoice {
            override fun onChooseData(mySendContent: String, myShowContent: String) {
            }
        })
        //显示这个控件
        singleChoice.show()
        // The width is fixed at 96 pixels, so long texts do not widen a choice.
        singleChoice.view.layoutParams = LinearLayout.LayoutParams(96, ViewGroup.LayoutParams.WRAP_CONTENT)
        singleChoice.SetCallBackLongClick(object : CallBackLongClick {
            override fun LongClick() {
                val longClickDialog = CharLongClickDialog(myContext)
                longClickDialog.setCharLongClickListener(object : CharLongClickListener {
                    override fun DeleteChar() {
                        // Removing the choice from both the layout and mySingleList keeps it out
                        // of content.
                        myChoiceLayout.removeView(singleChoice.view)
                        mySingleList.remove(singleChoice)
                    }

                    // The value is stored unchanged as the send content, while the button text and
                    // default show content are derived from it by AllCharacter.GetAllText.
                    override fun GetValue(value: String, number: Int) {
                        (singleChoice.view as Button).text = AllCharacter.GetAllText(value)
                        singleChoice.setDefaultSendContent(value)
                        singleChoice.setDefaultShowContent(AllCharacter.GetAllText(value))

                    }
                })
                longClickDialog.show()

            }
        })
        myChoiceLayout.addView(singleChoice.view)

    }
    //得到容器1的对象。
    override val view: View
        get() = myLinearLayout



    /**
     * Every call runs init again, appending another set of choices and another add button.
     */
    override fun show() {
        init() //容器1进行初始化的方法
    }

    /**
     * Concatenates with no separator, so children with content "a" and "b" give "ab", and no
     * children give "".
     */
    override val content: String
        get() {
            var send = ""
            for (singleChoice in mySingleList) {
                send += singleChoice.content
            }
            return send
        }


}
