package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context

/**
 * A control that chooses among [send, show] pairs.
 */
abstract class BaseChooseUI(context: Context) : BaseUI(context) {
    protected var mArrayList: ArrayList<ArrayList<String>>? = null

    fun setDefaultChooseData(arrayList: ArrayList<ArrayList<String>>) {
        mArrayList = arrayList
    }
}
