package com.evrovan.scannersdk.support.kotlinext

/**
 * "" for null, otherwise the trimmed text.
 */
fun String?.ifNullTrim(): String = this?.trim() ?: ""
