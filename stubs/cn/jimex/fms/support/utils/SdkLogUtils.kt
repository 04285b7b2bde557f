// Stand-in for the outside logging library's SdkLogUtils: writes to android.util.Log.
package cn.jimex.fms.support.utils

import android.util.Log

object SdkLogUtils {
    private const val TAG = "ScannerSdk"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun e(ex: Throwable, tag: String) {
        Log.e(tag, ex.toString(), ex)
    }

    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
