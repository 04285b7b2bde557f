/*
 * Shows an on/off toggle whose state maps to mSendContent "1" or "0". Its starting state comes
 * from mDefaultShowContent, which must parse as an integer.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.view.View
import android.widget.ToggleButton

import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 *
 * 点击式按钮，点击后切换“开”，“关” 的按钮。
 */
class MyToggleButton(context: Context) : BaseUI(context) {
    private val myToggleButton: ToggleButton = ToggleButton(myContext)

    private fun setListener() {
        myToggleButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                myToggleButton.text = ResourceUtils.getString(
                        myContext, "gs_condition_open")
                mSendContent = "1"
            } else {
                myToggleButton.text = ResourceUtils.getString(
                        myContext, "gs_condition_close")
                mSendContent = "0"
            }

        }

    }


    override val view: View
        get() = myToggleButton

    override fun show() {
        // ToggleButton shows textOn or textOff after each change, over the listener's text.
        myToggleButton.textOn = ResourceUtils.getString(myContext, "gs_condition_open")
        myToggleButton.textOff = ResourceUtils.getString(myContext, "gs_condition_close")
        setListener()

        // Throws if mDefaultShowContent is null or not a number. Values other than 0 and 1 leave
        // the button unchecked and its text unchanged.
        val defaultContent = Integer.valueOf(mDefaultShowContent!!)

        when (defaultContent) {
            0 -> myToggleButton.text = ResourceUtils.getString(
                    myContext, "gs_condition_close")
            1 -> {
                myToggleButton.text = ResourceUtils.getString(
                        myContext, "gs_condition_open")
                // This runs after setListener, so the change event also sets mSendContent to "1".
                // The 0 case fires no event, so mSendContent keeps whatever value it had before
                // show().
                myToggleButton.isChecked = true
            }
        }

    }
}
