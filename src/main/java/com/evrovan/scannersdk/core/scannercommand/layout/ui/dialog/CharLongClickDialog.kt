/*
 * Offers two character actions in a list dialog: deleting a character, or entering a character by
 * its numeric code in a second dialog. Both results go to the CharLongClickListener set through
 * setCharLongClickListener, and with none set the choices report nothing. The constructor already
 * calls initDialog.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText

import com.evrovan.scannersdk.core.scannercommand.layout.ui.callback.CharLongClickListener
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.NumberKey0_9
import com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener.TextIntegerRange
import com.evrovan.scannersdk.support.utils.ResourceUtils

/**
 * 字符设置对话框：删除字符或自定义字符
 */
class CharLongClickDialog (context: Context) : BaseDialog(context) {
    /**
     * Null until setCharLongClickListener runs, and every call site checks it first.
     */
    internal var myCharLongClickListener: CharLongClickListener? = null

    init {
        super.initDialog()
    }


    override fun setBuilder(builder: AlertDialog.Builder) {
        val items = arrayOf(
                ResourceUtils.getString(mContext, "gs_delete_character"),
                ResourceUtils.getString(mContext, "gs_userdefined_character"))
        builder.setTitle(ResourceUtils.getString(
                mContext, "gs_character_settings"))
        // Position 0 is delete and position 1 is the custom code, matching the order of items
        // above.
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 ->
                    if (myCharLongClickListener != null)
                        myCharLongClickListener!!.DeleteChar()
                1 -> {
                    // A separate dialog, built and shown anew each time position 1 is chosen.
                    val codeDialog = object : BaseDialog(mContext) {
                        override fun setBuilder(builder: AlertDialog.Builder) {
                            builder.setTitle(ResourceUtils.getString(
                                    mContext, "gs_character_ascii"))
                            val editText = EditText(mContext)
                            // Digits-only key input, with TextIntegerRange given the bounds 0 and
                            // 127 for the typed number.
                            editText.keyListener = NumberKey0_9()
                            editText.addTextChangedListener(TextIntegerRange(editText, 0, 127))
                            builder.setView(editText)
                            builder.setPositiveButton(ResourceUtils.getString(
                                    mContext, "gs_submit")) { dialog, id ->
                                var inputContent = editText.text.toString()
                                // Empty input gives code 0. For example, "65" gives code 65 and a
                                // one-character string holding code 65.
                                var code = 0

                                if (inputContent != "") {
                                    code = Integer.valueOf(inputContent)

                                }
                                // Turns the number into the character with that code, so the
                                // listener gets both the one-character string and the number.
                                val ch = code.toChar()
                                inputContent = String(charArrayOf(ch))
                                if (myCharLongClickListener != null)
                                    myCharLongClickListener!!.GetValue(inputContent, code)
                                dialog.cancel()
                            }
                            // Cancel closes only the code dialog and reports nothing.
                            builder.setNegativeButton(ResourceUtils.getString(
                                    mContext, "gs_cancel")) { dialog, id -> dialog.cancel() }
                        }
                    }
                    codeDialog.initDialog()
                    codeDialog.show()
                }
            }
        }

    }


    fun setCharLongClickListener(myCharLongClickListener: CharLongClickListener) {
        this.myCharLongClickListener = myCharLongClickListener
    }


}
