/*
 * Drives a card terminal through BPOSLib over TCP. Each command is issued to the library, then
 * requestResult polls LastResult every DELAY milliseconds until success, an error, a poll limit or
 * the cancel flag ends the wait. Another thread may set cancel to abort a wait; connectBy and
 * disconnect clear it first, and a cancelled wait asks the library to cancel before throwing.
 * getReceipt and getInfo read library fields directly, without waiting.
 */
package com.brarilio.ingenico

import android.util.Log
import com.brarilio.ingenico.data.IngenicoReceiptInfo
import java.util.concurrent.atomic.AtomicBoolean
import ua.com.bkc.bposlib.BPOSLib

class IngenicoDriver {

    private val lib = BPOSLib()

    /**
     * Runs on the polling thread once for each pending result, and only during cancellable waits.
     */
    var progressCallback: (() -> Unit)? = null

    val cancel = AtomicBoolean(false)

    @Throws(IngenicoError::class)
    fun connectBy(ip: String) {
        cancel.set(false)
        lib.CommOpenTCP(ip, PORT)
        try {
            // Twenty polls of 250 ms give about five seconds. Any failure here is rethrown as
            // either a cancel or a generic connection error.
            requestResult(20, false)
        } catch (e: IngenicoError) {
            if (cancel.get()) {
                throw IngenicoError(IngenicoError.CANCEL_ERROR, "Cancelled")
            } else {
                throw IngenicoError(-1, "Неможливо з'єднатися в считувачем, спробуйте ще раз.")
            }
        }
    }

    fun disconnect() {
        cancel.set(false)
        lib.CommClose()
        try {
            requestResult(cancellable = false)
        } catch (e: IngenicoError) {
            Log.e("Ingenico", "Cannot disconnect $e")
        }
    }

    @Throws(IngenicoError::class)
    fun purchase(amount: Int, merchantId: Int) {
        // toByte keeps only the low eight bits, so a merchantId of 200 is sent as -56.
        lib.Purchase(amount, ADD_AMOUNT, merchantId.toByte())
        requestResult()
    }

    @Throws(IngenicoError::class)
    fun refund(amount: Int, rrn: String, merchantId: Int) {
        lib.Refund(amount, ADD_AMOUNT, merchantId.toByte(), rrn)
        requestResult(240)
    }

    @Throws(IngenicoError::class)
    fun confirm() {
        // A non-zero code from Confirm fails at once. After that, only polling errors with code 4
        // are passed on, and others are ignored.
        val code = lib.Confirm()
        if (code != 0) {
            throw IngenicoError(code, "Confirmation failed")
        }
        try {
            requestResult()
        } catch (e: IngenicoError) {
            if (e.code == 4) {
                throw e
            }
        }
    }

    @Throws(IngenicoError::class)
    fun  requestReceipt() {
        lib.ReqCurrReceipt()
        requestResult(240)
    }

    fun getReceipt(): String {
        var receipt = lib.Receipt() ?: ""
        // Drops any line containing the logo marker up to its CRLF, then replaces tags such as
        // <adv>, <12> or <adv3> with one space.
        receipt = receipt.replace(".*?<bmp logo>.*?\\r\\n".toRegex(), "")
        return receipt.replace("<(adv)*\\d*>".toRegex(), " ")
    }

    fun getInfo() =
        IngenicoReceiptInfo(lib.RRN(), lib.InvoiceNum(), lib.PAN(), lib.IssueName(),
            lib.TerminalID(), lib.TxnType(), lib.AuthCode(), lib.MerchantID(), lib.SignVerif())

    @Throws(IngenicoError::class)
    private fun requestResult(timeout: Int = 0, cancellable: Boolean = true) {
        var counter = 0
        while (!cancel.get() && (timeout == 0 || counter != timeout)) {
            when (lib.LastResult()) {
                SUCCESS -> return
                ERROR -> throw IngenicoError(
                    lib.LastErrorCode(), if (lib.LastErrorCode() == 4) {
                        // For code 4 the message comes from the response-code table. An unlisted
                        // code yields null, which IngenicoError replaces with its default message.
                        textForResponseCode(lib.ResponseCode())
                    } else {
                        lib.LastErrorDescription()
                    }
                )
                PROCESS -> {
                    if (cancellable) {
                        progressCallback?.invoke()
                    }
                    Thread.sleep(DELAY)
                    ++counter
                }
                else -> break
            }
        }
        // The flag is cleared before the nested uncancellable wait, which has no poll limit and
        // waits for the library's answer to Cancel.
        if (cancellable) {
            cancel.set(false)
            lib.Cancel()
            try {
                requestResult(cancellable = false)
            } catch (e: IngenicoError) {
                Log.e("INGENICO", "Cannot cancel")
            }
        }
        if (counter == timeout && timeout != 0) {
            throw IngenicoError(2, "Перевищено час очікування відповіді.")
        }
        throw IngenicoError(IngenicoError.CANCEL_ERROR, "Cancelled")
    }

    fun setLogsFile(logFilePath: String) {
        lib.SetErrorLang(1)
        lib.useLogging(2.toByte(), logFilePath)
        try {
            requestResult()
        } catch (e: IngenicoError) {
            Log.e("Ingenico", "SetFile ${e.message}")
        }
    }

    companion object {
        const val DEFAULT_PORT = 2000

        const val TIMEOUT = 3000
        private const val PORT = "$DEFAULT_PORT"

        private const val ADD_AMOUNT = 0

        /** The delay between checks the readiness of the response from the Ingenico.
         */
        const val DELAY: Long = 1000 / 4
        const val SUCCESS = 0.toByte()
        const val ERROR = 1.toByte()
        const val PROCESS = 2.toByte()

        private fun textForResponseCode(responseCode: Int) =
            when (responseCode) {
                1000 -> "General error (should be used in exceptional case)"
                1001 -> "Transaction canceled by user"
                1002 -> "EMV Decline"
                1003 -> "Transaction log is full. Need close batch"
                1004 -> "No connection with host"
                1005 -> "No paper in printer"
                1006 -> "Error Crypto keys"
                else -> null
            }
    }
}
