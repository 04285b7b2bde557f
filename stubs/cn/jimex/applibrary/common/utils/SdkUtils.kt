// Stand-in for the outside utility library's SdkUtils.
package cn.jimex.applibrary.common.utils

object SdkUtils {
    /**
     * The throwable's message, or its class name when it has none.
     */
    fun getErrorMessage(e: Throwable): String = e.message ?: e.javaClass.name
}
