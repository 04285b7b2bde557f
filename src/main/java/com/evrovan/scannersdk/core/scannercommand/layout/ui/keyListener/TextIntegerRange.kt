package com.evrovan.scannersdk.core.scannercommand.layout.ui.keyListener

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps the number typed into the edit text within min..max: a number past either end is
 * replaced by that end.
 */
class TextIntegerRange(private val editText: EditText, private val min: Int, private val max: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val number = s?.toString()?.toLongOrNull() ?: return
        val kept = number.coerceIn(min.toLong(), max.toLong())
        if (kept != number) {
            editText.setText(kept.toString())
            editText.setSelection(editText.text.length)
        }
    }
}
