/*
 * Base for setting controls that holds the context and the default send and show values; content
 * gives the send default unless a subclass such as MyEditText overrides it.
 */
package com.evrovan.scannersdk.core.scannercommand.layout.ui

import android.content.Context

abstract class BaseUI(context: Context) : IBaseUI {
    protected val myContext: Context = context
    protected var mSendContent: String = ""
    protected var mDefaultShowContent: String? = null

    override val content: String
        get() = mSendContent

    override fun setDefaultSendContent(sendContent: String) {
        mSendContent = sendContent
    }

    override fun setDefaultShowContent(showContent: String) {
        mDefaultShowContent = showContent
    }
}
