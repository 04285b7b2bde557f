/*
 * An edit-text control whose content is the typed text rather than the default send value; show()
 * fills it with the default show text.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context
import android.text.TextWatcher
import android.text.method.KeyListener
import android.view.View
import android.widget.EditText

class MyEditText(context: Context) : BaseUI(context) {
    private val myEditText = EditText(myContext)

    fun setEnterType(keyListener: KeyListener, textWatcher: TextWatcher) {
        // The key listener is replaced, but the watcher is added, so each call stacks another
        // watcher.
        myEditText.keyListener = keyListener
        myEditText.addTextChangedListener(textWatcher)
    }

    override val view: View
        get() = myEditText

    override val content: String
        get() = myEditText.text.toString()

    override fun show() {
        myEditText.setText(mDefaultShowContent)
    }
}
