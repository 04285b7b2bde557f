package com.evrovan.scannersdk.core.scannercommand.command.config.Input

interface IInputChoose : IInputBase {
    /**
     * The choices as [send, show] pairs.
     */
    fun showArrayList(): ArrayList<ArrayList<String>>
}
