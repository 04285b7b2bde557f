package com.evrovan.scannersdk.support.utils

import android.content.Context

object ResourceUtils {
    /**
     * The string resource with this name in the context's package.
     */
    fun getString(context: Context, name: String): String =
        context.getString(context.resources.getIdentifier(name, "string", context.packageName))
}
