/*
 * Runs payment and refund requests one at a time on the IntentService worker thread. Each
 * request's parameters come from intent extras, whose keys match the companion's build functions.
 * They are applied to the shared invoker held in the companion, and the outcome is broadcast back
 * inside the app's own package as PROGRESS, SUCCESS with an IngenicoReceiptInfo, or ERROR with the
 * IngenicoError. A cancel receiver is registered around each operation and removed in a finally
 * block. The invoker outlives service instances, so every request sets ip, receipt flag, merchant
 * id and progress callback again.
 */
package com.brarilio.ingenico

import android.app.IntentService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.ContextCompat

import java.io.File

class IngenicoService: IntentService("IngenicoHandlerService") {

    /**
     * Sent under the RESULT extra. PROGRESS carries no DATA, SUCCESS carries the receipt info and
     * ERROR carries the error itself.
     */
    enum class IngenicoAnswer {
        SUCCESS,
        PROGRESS,
        ERROR
    }

    private fun answer(type: IngenicoAnswer, data: Parcelable? = null) {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(Intent(ACTION_ANSWER).apply {
            setPackage(packageName)
            putExtra(RESULT, type)
            putExtra(DATA, data)
        })
    }

    // The receiver is unregistered by the caller when the operation it was registered for ends.
    private fun registerCancelListener(): BroadcastReceiver {
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver.
        fun registerReceivers(br: BroadcastReceiver, intentFilter: IntentFilter) {
            ContextCompat.registerReceiver(applicationContext, br, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }


        val cancelReceiver = object : BroadcastReceiver() {
            // Only the first cancel of an operation is passed on.
            private var cancelled = false

            // A new receiver is created for each operation, so a cancel from an earlier operation
            // does not block the next one. The progress callback is cleared before cancelling, so
            // no PROGRESS answers follow a cancel.
            override fun onReceive(context: Context?, intent: Intent?) {
                if (cancelled) return
                cancelled = true
                controller.setProgressCallback(null)
                controller.cancel()
            }
        }

        val callbackCancel = IntentFilter(ACTION_CANCEL)

        registerReceivers(cancelReceiver, callbackCancel)
        return cancelReceiver
    }

    companion object {
        const val ACTION_PAY = "PAYMENT"
        const val ACTION_REVERT = "REVERT"
        const val ACTION_CANCEL = "CANCEL"
        const val ACTION_ANSWER = "INGENICO_ANSWER"
        const val RESULT = "INGENICO_RESULT"
        const val DATA = "INGENICO_DATA"

        private const val DATA_RRN = "rrn"
        private const val DATA_REQUEST_RECEIPT = "needReceipt"
        private const val DATA_IP = "ip"
        private const val DATA_SUM = "sum"
        private const val DATA_MERCHANT_ID = "merchantId"

        /**
         * One invoker for the whole process, shared by every service instance. Its log-path check
         * and settings persist between requests.
         */
        private val controller = IngenicoInvoker()

        /**
         * A payment bundle plus the rrn of the operation to refund.
         */
        fun buildRevertPayment(ip: String, rrn: String, sum: Int, needReceipt: Boolean, merchantId: Int): Bundle = Bundle().apply {
            putInt(DATA_SUM, sum)
            putInt(DATA_MERCHANT_ID, merchantId)
            putString(DATA_IP, ip)
            putString(DATA_RRN, rrn)
            putBoolean(DATA_REQUEST_RECEIPT, needReceipt)
        }

        fun buildMakePayment(ip: String, sum: Int, needReceipt: Boolean, merchantId: Int): Bundle = Bundle().apply {
            putInt(DATA_SUM, sum)
            putInt(DATA_MERCHANT_ID, merchantId)
            putString(DATA_IP, ip)
            putBoolean(DATA_REQUEST_RECEIPT, needReceipt)
        }

        /**
         * Returns null when external files storage is unavailable. For a directory "/a/files" the
         * result is "/a/files/ingenico_logs.txt".
         */
        fun buildLogsFilePath(context: Context): String? {
            val dir = context.getExternalFilesDir(null)
            return if (dir != null) dir.absolutePath + "/ingenico_logs.txt" else null
        }
    }

    override fun onCreate() {
        super.onCreate()
        // If the file cannot be created or written, the method returns early and the invoker gets
        // no log path.
        val path = buildLogsFilePath(applicationContext) ?: return
        val file = File(path)
        if (!file.exists()) if (!file.createNewFile()) return
        if (file.canWrite()) {
            // Overwrites any earlier log contents with a marker. setLogFile passes the path to the
            // driver only when it differs from the one already set.
            file.writeText("TEST_WRITE")
            controller.setLogFile(path)
        }
    }

    override fun onHandleIntent(request: Intent?) {
        if (request == null) return
        when (request.action) {
            ACTION_PAY -> {
                val ip = request.getStringExtra(DATA_IP) ?: "0.0.0.0"
                val sum = request.getIntExtra(DATA_SUM, 0)
                val merchantId = request.getIntExtra(DATA_MERCHANT_ID, 1)
                val requestReceipt = request.getBooleanExtra(DATA_REQUEST_RECEIPT, false)
                controller.setIp(ip)
                val cancelReceiver = registerCancelListener()
                controller.setNeedReceipt(requestReceipt)
                controller.setMerchantId(merchantId)
                controller.setProgressCallback { answer(IngenicoAnswer.PROGRESS) }
                try {
                    val result = controller.makePayment(sum)
                    answer(IngenicoAnswer.SUCCESS, result)
                } catch (e: IngenicoError) {
                    answer(IngenicoAnswer.ERROR, e)
                } finally {
                    // Runs on success and on error alike. Exceptions other than IngenicoError
                    // still propagate, but only after the receiver is removed.
                    applicationContext.unregisterReceiver(cancelReceiver)
                }
            }
            ACTION_REVERT -> {
                val ip = request.getStringExtra(DATA_IP) ?: "0.0.0.0"
                // A missing rrn is passed to the refund as an empty string.
                val rrn = request.getStringExtra(DATA_RRN) ?: ""
                val sum = request.getIntExtra(DATA_SUM, 0)
                val merchantId = request.getIntExtra(DATA_MERCHANT_ID, 1)
                val requestReceipt = request.getBooleanExtra(DATA_REQUEST_RECEIPT, false)
                controller.setIp(ip)
                val cancelReceiver = registerCancelListener()
                controller.setNeedReceipt(requestReceipt)
                controller.setMerchantId(merchantId)
                controller.setProgressCallback { answer(IngenicoAnswer.PROGRESS) }
                try {
                    val result = controller.revertPayment(sum, rrn)
                    answer(IngenicoAnswer.SUCCESS, result)
                } catch (e: IngenicoError) {
                    answer(IngenicoAnswer.ERROR, e)
                } finally {
                    applicationContext.unregisterReceiver(cancelReceiver)
                }
            }
        }
    }

}
