package com.evrovan.scannersdk.core.basic.data

class ScannerReceivedData {
    interface BatteryDataListener {
        fun onBatteryPercentageChange(voltage: String, percentage: String)
    }

    private var mBatteryDataListener: BatteryDataListener? = null
    private val batteryReport = Regex("\\{BAT/([^/}]*)/([^/}]*)\\}\\r?\\n?")

    fun setBatteryDataListener(listener: BatteryDataListener) {
        mBatteryDataListener = listener
    }

    /**
     * A battery report, {BAT/<voltage>/<percentage>} with an optional line end, goes to the
     * battery listener and gives "". Any other text is returned unchanged.
     */
    fun processData(data: String): String {
        val report = batteryReport.matchEntire(data) ?: return data
        mBatteryDataListener?.onBatteryPercentageChange(report.groupValues[1], report.groupValues[2])
        return ""
    }
}
