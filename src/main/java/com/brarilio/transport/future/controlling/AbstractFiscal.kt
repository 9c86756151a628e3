/*
 * Base class for fiscal printer drivers, where subclasses supply the connection, date and time and
 * print operations. runAction queues each request on one background thread shared by every driver,
 * then connects, calls init and maps the action name to one abstract operation. It replies through
 * Transport with error_code 0 and logs, or with a mapped error code and text. On failure it tries
 * to annulate, and for a failed fiscal receipt it deletes the receipt's start-print record. After
 * a successful connect, disconnect always runs.
 */
package com.brarilio.transport.future.controlling

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonObject
import com.brarilio.R
import com.brarilio.helpers.Logger
import com.brarilio.helpers.database.IDatabaseHandler
import com.brarilio.helpers.database.daos.FiscalReceiptDao
import com.brarilio.helpers.database.daos.LogsDao
import com.brarilio.transport.Transport
import com.brarilio.ui.MainActivity
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Just override connection and printer-specific things
abstract class AbstractFiscal<out DatabaseType : IDatabaseHandler>(protected val context: MainActivity,
                                                                   protected val device: JSONObject) : IDriver {
    companion object {
        const val CASHIER_NAME = "cashier_name"
        const val RECEIPT_FISCAL_DATA = "receipt_fiscal_data"

        private const val DETAILS = "details"

        /**
         * Lives in the companion object, so actions from every driver instance run one after
         * another on this single thread.
         */
        private val service: ExecutorService = Executors.newSingleThreadExecutor()

        private fun getLocalizedUnknownError(context: MainActivity) = context.getString(R.string.unknown_error_fiscal)

        private fun getLocalizedErrorConnection(context: MainActivity) = context.getString(R.string.error_connection_problem_fiscal)

        private fun getLocalizedErrorLostConnection(context: MainActivity) = context.getString(R.string.error_lost_connection)

        /**
         * The identifier comes from the receipt's items list; if that is missing or not a JSON
         * array, it is built from an empty list.
         */
        fun calcItemsIdentifier(receipt: JSONObject): String = FiscalReceiptDao.itemsIdentifier(getItemsFromReceipt(receipt))

        fun calcItemsIdentifier(items: JSONArray): String = FiscalReceiptDao.itemsIdentifier(getDbReceiptItems(items))

        /**
         * Each item becomes a name with spaces removed, paired with the count as text, for example
         * {"name":"Green Tea","count":2} gives ("GreenTea","2"). Sorting by name makes the
         * identifier independent of item order.
         */
        private fun getDbReceiptItems(items: JSONArray): List<Pair<String, String>> {
            return items.map {
                val item = it as JSONObject
                (item.get("name") as String)
                        .replace(" ", "") to item.get("count")
                        .toString()
            }
                .sortedBy { it.first }
        }

        private fun getItemsFromReceipt(receipt: JSONObject): List<Pair<String, String>> {
            try {
                // A missing items key or a wrong type throws here and is reported to Crashlytics
                // instead of being passed on.
                return getDbReceiptItems(receipt.get("items") as JSONArray)
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance()
                    .recordException(e)
            }
            return listOf()
        }
    }

    /**
     * When true, a failed action tries annulate before the error is reported.
     */
    protected abstract val usingAnnulate: Boolean
    /**
     * While true, the next successful init records printer info in db, then this is set to false
     * so it is recorded only once.
     */
    protected abstract var rememberFiscal: Boolean

    /**
     * When not null, this is added as additionalLogs to error replies only.
     */
    open val additionalLogs: String? = null

    internal abstract val db : DatabaseType
    private val logsDao: LogsDao
        get() = LogsDao.getInstance()

    private val frDao: FiscalReceiptDao
        get() = FiscalReceiptDao.getInstance()

    open fun getFiscalPrinterInfo(): JsonObject = JsonObject()

    open fun getReceiptDetails(): FiscalReceiptData = FiscalReceiptData.dummy()


    open fun receiptDetailsToJSON(receipt: JSONObject): JSONObject = JSONObject()

    open fun processReceipt(receipt: JSONObject): JSONObject? = receipt

    /**
     * Only a FiscalException with code -5 counts here.
     */
    private fun isMayDuplicateError(error: Exception): Boolean = error is FiscalException && error.code == -5

    open fun detailedErrorFor(error: Exception): JSONObject? {
        // Subclasses can override this to attach more error detail; by default only the -5 case
        // gives a value, which is put under error_detailed.
        return if (isMayDuplicateError(error)) JSONObject(mapOf("error_slug" to "may_duplicate")) else null
    }

    abstract fun getDate(): Date

    abstract fun getTime(): Date

    abstract fun setTime(time: Date)

    abstract fun setDate(date: Triple<Int, Int, Int>)

    /**
     * Exceptions from annulate are discarded, so the original error is still reported to the
     * caller.
     */
    fun safeAnnulate() {
        if (usingAnnulate) {
            try {
                annulate()
            } catch (e: Exception) {

            }
        }
    }

    abstract fun connect(): Boolean
    abstract fun disconnect()

    abstract fun init(action: String, data: JSONObject)

    @Throws(FiscalException::class, IOException::class)
    abstract fun printX()

    @Throws(FiscalException::class, IOException::class)
    abstract fun printZ()

    abstract fun printFiscalReceipt(receipt: JSONObject)

    abstract fun printNonFiscal(text: String)

    abstract fun printNullReceipt()

    abstract fun printCashFlow(sum: Double)

    abstract fun openCashBox()

    @Throws(FiscalException::class, ParseException::class)
    abstract fun special(action: String, data: JSONObject, logger: Logger): Any?

    abstract fun annulate()

    /**
     * Returns at once; the work and the reply to transport both happen on the shared executor
     * thread.
     */
    override fun runAction(action: String, data: JSONObject,
                           transport: Transport) {
        service.submit {
            val logger = Logger(action)
            logger.setDevice(device.toJSONString())
            val connected = connect()
            // This return comes before the try block, so disconnect is not called when connecting
            // fails.
            if (!connected) {
                transport.answer(JSONObject(mapOf("error_code" to 1, "error_text" to getLocalizedErrorConnection(context))), false)
                return@submit
            }

            val answer = JSONObject()

            try {
                init(action, data)

                // Runs after init, so printer info is read on a connection that has been set up.
                if (rememberFiscal) {
                    db.addFiscal(getFiscalPrinterInfo())
                    rememberFiscal = false
                }
                when (action) {

                    "printFiscalReceipt" -> answer.putAll(FiscalReceiptValidator.handleFiscalReceipt(data, logger) {
                        val dao = logsDao
                        dao.addLog("printFiscalReceipt", data.toJSONString())

                        printFiscalReceipt(it)

                        // The printed receipt's details go under the details key, and this map is
                        // merged into the reply.
                        return@handleFiscalReceipt JSONObject(mapOf(
                            DETAILS to receiptDetailsToJSON(it)
                        ))
                    })
                    "printZReport" -> {
                        logger.setZreport()
                        printZ()
                    }
                    "getDate" -> {
                        val date = FiscalFormatter(getDate()).getDate()
                        answer.put("data", JSONObject(mapOf("date" to date)))
                    }
                    "getTime" -> {
                        val time = FiscalFormatter(getTime()).getTime()
                        answer.put("data", JSONObject(mapOf("time" to time)))
                    }
                    "printCashFlow" -> {
                        logger.setCashFlow(data.toJSONString(), data["hash"] as? String)
                        // The sum is parsed from its text form, for example "150.5" gives 150.5; a
                        // missing sum becomes "null", throws, and is reported as error code 1.
                        printCashFlow(data["sum"].toString().toDouble())
                    }
                    "openCashDrawer" -> openCashBox()

                    "printNonFiscal" -> {
                        val text: String = data["text"] as String
                        logger.setNonOrFiscalReceipt(text, data["receiptNumber"] as? String, data["orderId"] as? String)
                        printNonFiscal(text)
                    }

                    "printNullReceipt" -> printNullReceipt()

                    "printXReport" -> printX()

                    "setDate" -> {
                        val date = data["date"] as String
                        logger.setSearch("date = $date")
                        // A date like "01.02.23" splits into 1, 2 and 23, so it becomes Triple(1,
                        // 2, 2023); fewer than three parts throws and ends in the error reply.
                        val args = date.split(".").map { it.toInt() }
                        setDate(Triple(args[0], args[1], args[2] + 2000))
                    }
                    "setTime" -> {
                        val time = data["time"] as String
                        logger.setSearch("time = $time")
                        // The time must match HH:mm:ss; a ParseException is reported as error code
                        // 1.
                        setTime(SimpleDateFormat("HH:mm:ss").parse(time))
                    }
                    else -> {
                        val result: Any? = special(action, data, logger)
                        // Unit means the operation returned nothing, so no data key is added; a
                        // null result is not Unit, so it is stored as data null.
                        if (result != Unit) {
                            answer.put("data", result)
                        }

                    }

                }

                logger.setLogs()
                val result = JSONObject(mapOf("error_code" to 0, "log" to logger.getLogs()))
                // The answer is merged after error_code and log, so its keys win if any names
                // clash.
                result.putAll(answer)
                transport.answer(result, false)

            } catch (e: Exception) {
                safeAnnulate()

                logger.setLogs(e)

                // FiscalException keeps its own code and message, falling back to the localized
                // unknown-error text; IOException gives 2, and anything else gives 1.
                val (code, errorText) = when (e) {
                    is FiscalException -> e.code to (e.errorMessage ?: getLocalizedUnknownError(context))
                    is IOException -> 2 to getLocalizedErrorLostConnection(context)
                    else -> 1 to getLocalizedUnknownError(context)
                }

                val result = JSONObject(mapOf("error_code" to code, "error_text" to errorText, "log" to logger.getLogs())).apply {
                    val _logs = additionalLogs
                    if (_logs != null) put("additionalLogs", _logs)
                }
                // For any FiscalException except code 404, the start-print record is removed using
                // the receipt id, type and items identifier, computed the same way
                // calcItemsIdentifier does it.
                if (action == "printFiscalReceipt" && e is FiscalException && e.code != 404) {
                    val receipt = data["receipt"] as JSONObject
                    frDao.deleteStartPrint((receipt["id"] as Long).toString(), receipt["type"] as String,
                            calcItemsIdentifier(receipt))
                }
                val detailed = detailedErrorFor(e)
                if (detailed != null)
                    result.put("error_detailed", detailed)

                transport.answer(result, false)
            } finally {
                disconnect()
            }
        }
    }
}
