/*
 * A configuration input whose sent value can change after construction, while its label, shown
 * text and choice list stay fixed. showArrayList returns the list it was given, not a copy.
 */
package com.evrovan.scannersdk.core.scannercommand.command.config.Input

/**
 * An input for the toggle, spinner and choice UI kinds.
 */
class InputChoose(
    override val inputUI: Int,
    override val configDescription: String,
    private var mSendContent: String,
    override val showContent: String,
    private val mArrayList: ArrayList<ArrayList<String>> = ArrayList()
) : IInputChoose {
    override val sendContent: String
        get() = mSendContent

    override fun sendContent(value: String) {
        mSendContent = value
    }

    override fun showArrayList(): ArrayList<ArrayList<String>> = mArrayList
}
