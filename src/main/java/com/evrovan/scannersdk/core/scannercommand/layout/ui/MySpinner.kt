/*
 * Shows the inherited choice list in a Spinner and keeps the inherited mSendContent in step with
 * the selected entry. show() fills the adapter with each entry's show text and selects the entry
 * whose send value equals mSendContent. It also attaches the listener that writes the selected
 * entry's send value back.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

/**
 * 设置版Spinner，在指令设置中使用
 */
class MySpinner(context: Context) : BaseChooseUI(context) {
    private val mySpinner: Spinner = Spinner(myContext)

    private fun setListener() {
        mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                /*
                 * 如果选择改变之后，就更改内容。
                 */
                val choose = mArrayList!![mySpinner.selectedItemPosition][BaseUIConstant.sendContent]
                mSendContent = choose
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    override fun show() {
        setListener()
        val arrayAdapter = ArrayAdapter<String>(myContext,
                android.R.layout.simple_spinner_item)
        arrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Set before the selection below, since setting an adapter selects its first item.
        mySpinner.adapter = arrayAdapter
        for (x in mArrayList!!.indices) {
            val showContent = mArrayList!![x][BaseUIConstant.showContent]
            val sendContent = mArrayList!![x][BaseUIConstant.sendContent]

            arrayAdapter.add(showContent)

            // No match leaves the selection untouched, and several matches end on the last one.
            if (sendContent == mSendContent) {
                mySpinner.setSelection(x)
            }
        }
    }

    override val view: View
        get() = mySpinner

}
