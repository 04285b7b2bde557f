package com.evrovan.scannersdk.core.scannercommand.layout.ui.dialog

import android.app.AlertDialog
import android.content.Context

/**
 * A dialog whose subclass fills the builder; initDialog() builds it and show() shows it.
 */
abstract class BaseDialog(context: Context) {
    protected val mContext: Context = context
    private var mDialog: AlertDialog? = null

    abstract fun setBuilder(builder: AlertDialog.Builder)

    fun initDialog() {
        val builder = AlertDialog.Builder(mContext)
        setBuilder(builder)
        mDialog = builder.create()
    }

    fun show() {
        mDialog?.show()
    }
}
