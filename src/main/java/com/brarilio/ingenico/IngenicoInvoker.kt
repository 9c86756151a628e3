package com.brarilio.ingenico

import android.util.Log

import com.brarilio.ingenico.data.IngenicoReceiptInfo
import com.brarilio.ingenico.data.IngenicoReceiptText

class IngenicoInvoker {

    //If !needReceipt then no receipt is requested - text = null.
    //Otherwise, up to 5 tries (for each pay and for each revert) will be made to obtain receipt. If receipt will not be obtained then
    //text - null
    private var needReceipt = false

    //ip based connection
    private var ip = "0.0.0.0"

    //Class for talks with device
    private val driver = IngenicoDriver()

    private var merchantId = 1

    //Compared with the new path before passing it to the driver
    private var currentLogFileDir = ""

    fun setIp(newIp: String) {
        ip = newIp
    }

    fun setMerchantId(id: Int) {
        merchantId = id
    }

    fun setNeedReceipt(newValue: Boolean) {
        needReceipt = newValue
    }

    //Progress callback passed to the driver
    fun setProgressCallback(callback: (() -> Unit)?){
        driver.progressCallback = callback
    }

    //Asks the driver to cancel the current operation
    fun cancel(){
        driver.cancel.set(true)
    }

    private fun pay(sum: Int): IngenicoReceiptInfo {
        with(driver){
            try {
                connectBy(ip)
                purchase(sum, merchantId)
                return getInfo().also { confirm() }
            } finally {
                disconnect()
            }
        }
    }

    private fun revert(sum: Int, rrn: String): IngenicoReceiptInfo{
        with (driver){
            try {
                connectBy(ip)
                refund(sum, rrn, merchantId)
                return getInfo().also { confirm() }
            } finally {
                disconnect()
            }
        }
    }

    //Connects to the device, requests the receipt and disconnects - all in one go.
    //Returns null if the receipt could not be obtained.
    private fun requestReceipt(): String? {
        with (driver){
            try {
                connectBy(ip)
                requestReceipt()
                return getReceipt()
            } catch (e: IngenicoError) {
                Log.e("Ingenico", "Cannot get receipt ${e.message}")
                return null
            } finally {
                disconnect()
            }
        }
    }

    private fun requestReceiptTillDone(): String?{
        var i = 0
        var result: String?
        do {
            result = requestReceipt()
            Log.d("Ingenico", "Receipt is received = ${result != null}; Current try = ${++i}")
        } while (result == null && i < 5)

        return result
    }

    //Payment and, if needed, the receipt text.
    //IngenicoError is passed to the caller
    fun makePayment(sum: Int): IngenicoReceiptInfo {
        val data = pay(sum)
        if (needReceipt) {
            requestReceiptTillDone()?.let { text ->
                data.text = IngenicoReceiptText(text, text)
            }
        }

        return data
    }

    //Same as makePayment, for a refund
    fun revertPayment(sum: Int, rrn: String): IngenicoReceiptInfo{
        val data = revert(sum, rrn)
        if (needReceipt) {
            requestReceiptTillDone()?.let { text ->
                data.text = IngenicoReceiptText(text, text)
            }
        }

        return data
    }

    fun setLogFile(logFilePath: String) {
        if (currentLogFileDir != logFilePath) {
            driver.setLogsFile(logFilePath)
            currentLogFileDir = logFilePath
        }
    }

}
