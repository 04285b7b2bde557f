/*
 * Intent action strings for scanned data, raw data, command answers, missing answers and battery
 * reports.
 */
package com.evrovan.scannersdk.core.basic.consts

object SdkBroadcastConfig {
    const val getDataAction = "com.evrovan.scannersdk.GET_DATA"
    const val getRawDataAction = "com.evrovan.scannersdk.GET_RAW_DATA"
    const val getCommandCallBackAction = "com.evrovan.scannersdk.GET_COMMAND_CALLBACK"
    const val getCommandNoResponseAction = "com.evrovan.scannersdk.GET_COMMAND_NO_RESPONSE"
    const val getBatteryDataAction = "com.evrovan.scannersdk.GET_BATTERY_DATA"
}
