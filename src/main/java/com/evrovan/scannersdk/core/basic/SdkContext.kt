package com.evrovan.scannersdk.core.basic

import android.content.Context

object SdkContext {
    /**
     * Receives the SDK's data-transaction log lines when SdkReceiveConfig.logDataTransaction is on.
     */
    interface Logger {
        fun logDataTransaction(text: String)
    }

    lateinit var context: Context
        private set

    val isInitialized: Boolean
        get() = this::context.isInitialized

    var logger: Logger? = null

    /**
     * Set by the caller for scanners whose firmware needs the trigger key toggled before a read
     * command.
     */
    var oldFirmware = false

    var performInsecureSppConnection = false

    fun initSdk(context: Context) {
        this.context = context.applicationContext
    }

    fun isOldFirmware(): Boolean = oldFirmware
}
