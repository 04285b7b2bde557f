/*
 * A typed configuration input that carries the key listener and text watcher for its edit text.
 * Its shown text is always its current sent value, so a call to sendContent(value) changes both.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

import android.text.TextWatcher
import android.text.method.KeyListener
import com.evrovan.scannersdk.core.scannercommand.layout.ui.BaseUIConstant

/**
 * An input typed into an edit text, which shows the value it sends.
 */
class InputEditText(
    override val configDescription: String,
    private var mSendContent: String,
    val keyListener: KeyListener?,
    val textWatcher: TextWatcher?
) : IInputBase {
    override val inputUI: Int = BaseUIConstant.editText

    override val sendContent: String
        get() = mSendContent

    override val showContent: String
        get() = mSendContent

    override fun sendContent(value: String) {
        mSendContent = value
    }
}
