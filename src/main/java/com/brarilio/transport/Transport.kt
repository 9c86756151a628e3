/*
 * Runs one JSON-described device, storage or network action off the main thread and sends its
 * results back to the web view. The constructor extracts the action name, callback hash, data
 * object and deviceClass. doInBackground calls call, which first tries masterCall to route the
 * request to a driver cached per data "id" in the shared inProgress map. Otherwise call dispatches
 * by device class, then by action name, to the controllers. Controllers reply through answer or
 * newAnswer, which wrap the payload and the hash in a "call" envelope for WebViewHelper.
 */
package com.brarilio.transport

import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonObject
import com.brarilio.helpers.WebViewHelper
import com.brarilio.helpers.openExternalLink
import com.brarilio.parser.actionclasses.Scan_barcode
import com.brarilio.transport.controllers.JSBackups
import com.brarilio.transport.controllers.JSRequest
import com.brarilio.transport.controllers.Pinger
import com.brarilio.transport.controllers.filePickers.FilePickerController
import com.brarilio.transport.controllers.finder.SearchController
import com.brarilio.transport.controllers.finder.ethernet.udpDevices.UdpSearcher
import com.brarilio.transport.controllers.grpc.GrpcTube
import com.brarilio.transport.controllers.tcp.TcpTube
import com.brarilio.transport.controllers.terminals.IKhokhaController
import com.brarilio.transport.controllers.websockets.WSTube
import com.brarilio.transport.future.sendError
import com.brarilio.transport.future.controlling.DeviceFactory
import com.brarilio.transport.future.controlling.IDriver
import com.brarilio.ui.MainActivity
import org.json.simple.JSONArray
import org.json.simple.JSONObject

class Transport(mJson: JSONObject) : AsyncTask<MainActivity, Void, Void>() {

    /**
     * The request must carry a string "action"; a missing value makes this cast throw, so
     * construction fails.
     */
    private val mAction: String = mJson[ACTION] as String
    /**
     * Without a callbackHash, replies carry an empty hash.
     */
    private val mHash: String   = mJson[PARAMETER_NAME_HASH] as String? ?: ""
    private val mData: JSONObject? = mJson[PARAMETER_NAME_DATA] as JSONObject?
    private val mDeviceClass: String = (if (mData != null && mData.containsKey(DEVICE_CLASS))
        mData[DEVICE_CLASS] else "") as String

    /**
     * Returns false when there is no data or no "id", or when DeviceFactory has neither a printer
     * controller nor a generic driver for the device class; call then falls through to its own
     * dispatch. A true result ends call, even though the action may still be queued on the main
     * thread.
     */
    private fun masterCall(activity: MainActivity) : Boolean {
        mData?.apply {
            val id = get("id")?.toString() ?: return false

            // A driver is created only when the id has no entry or a null one, so repeated
            // requests with the same id reuse the cached driver.
            if (inProgress[id] == null) {
                val factory = DeviceFactory.of(activity)

                // Fall back to a generic driver; the callback frees the slot for this id
                inProgress[id] = factory.getPrinterController(mDeviceClass)
                        ?: factory.getDriver(mDeviceClass) { inProgress[id] = null }
                        ?: return false
            }

            // Drivers that start screens or register receivers ask for the main thread.
            val driver = inProgress[id]
            // Posting returns at once and runAction runs later on the main thread; mData is
            // non-null here because this block runs inside mData?.apply.
            if (driver?.runOnUi == true) Handler(activity.mainLooper).post { driver.runAction(mAction, mData!!, this@Transport) }
            else driver?.runAction(mAction, mData, this@Transport)

            return true
        }
        return false
    }

    /**
     * Dispatch order matters: the id-based driver path wins over everything below, then device
     * class, then action name.
     */
    private fun call(activity: MainActivity) {
        val handler = Handler(activity.mainLooper)
        Log.w("ACTION", "$mAction  $mDeviceClass")

        if (masterCall(activity)) return

        // For "nativeFiscalPrinter", data must hold a "device" object. If no fiscal driver is
        // returned, nothing runs and no answer is sent.
        when (mDeviceClass) {

            "iKhokha" -> handler.post { IKhokhaController.getInstance().runWithAction(mAction, this, mData, activity) }

            "nativeFiscalPrinter" -> DeviceFactory.of(activity).getFiscalDriver(mData!!["device"] as JSONObject, null)
                ?.runAction(mAction, mData, this)

            else -> {
                // Explicit action names are checked before membership in mDBActionsList and
                // TcpTube.actions. Any action left unmatched goes to the activity's
                // controllersHandler.
                when (mAction) {

                ACTION_PING_DEVICES ->
                    return Pinger.ping(mData!!["devices"] as JSONArray, this)

                ACTION_SEARCH_DEVICES -> {
                    mData?.let {
                        // Pay terminals are disabled only when the flag is present and its string
                        // form is not "1", e.g. 0 or "false"; an absent flag leaves them as they
                        // are.
                        if (it.containsKey("shouldSearchPayTerminals") && ("${it["shouldSearchPayTerminals"]}" != "1")) {
                            SearchController.disablePayTerminals()
                        }
                    }
                    SearchController.search(activity, this)
                }

                // A missing data object makes mData!! throw here; doInBackground catches the
                // exception and reports it through sendError.
                ACTION_SEARCH_DEVICES_UDP -> return UdpSearcher.singleUdpSearch(activity, this, mData!!)

                "sendGrpcRequest" -> GrpcTube.runWithAction(this, mData,  activity)

                ACTION_SEARCH_ALL_BLUETOOTH ->
                    return SearchController.searchEndlessBluetooth(activity, this)

                ACTION_HTTP_REQUEST ->
                    return JSRequest().runWithAction(mAction, this, mData)

                // Answers at once with success false when no link is given; otherwise success is
                // the result of openExternalLink.
                ACTION_OPEN_EXTERNAL_LINK -> {
                    val link = mData?.get("link")?.toString()
                    answer(JSONObject().apply {
                        if (link != null) {
                            put("success", activity.openExternalLink(link))
                        } else {
                            put("success", false)
                        }
                    }, false)
                }

                // The answer is sent from the scan callback with error_code 0 and the scanned
                // barcode.
                ACTION_SCAN_BARCODE -> Scan_barcode.scan(activity, mData!!) { barcode ->
                    answer(JSONObject(mapOf("error_code" to 0, "barcode" to barcode)), false)
                }

                in mDBActionsList -> JSBackups.getInstance().runWithAction(mAction, this, mData, activity)

                in TcpTube.actions -> TcpTube.runWithAction(mAction, this, mData)

                else -> activity.controllersHandler
                    .runControllersActions(mAction, mData, this)
            }
        }
        }
    }

    /**
     * Builds the same envelope as answer from Gson objects:
     * {"action":"call","data":{"data":payload,"hash":hash},"saveCallback":flag}.
     */
    fun newAnswer(json: JsonObject, saveCallback: Boolean){
        val root = JsonObject()
        val dataObject = JsonObject()
        // A payload that holds "LogArray" is unwrapped, so only that member is sent as the inner
        // data.
        if (!json.has("LogArray")) {
            dataObject.add(PARAMETER_NAME_DATA, json)
        } else {
            dataObject.add(PARAMETER_NAME_DATA, json["LogArray"])
        }
        dataObject.addProperty("hash", mHash)
        root.addProperty(ACTION, "call")
        root.add(PARAMETER_NAME_DATA, dataObject)
        root.addProperty("saveCallback", saveCallback)
        Log.e("TransportAnswer", root.toString())
        WebViewHelper.answerTransport(root.toString())

    }

    /**
     * Builds the envelope with json-simple objects, e.g. payload {"success":true} is sent as
     * {"action":"call","data":{"data":{"success":true},"hash":hash},"saveCallback":false}.
     */
    fun answer(json: JSONObject?, saveCallback: Boolean) {
        Log.i("JSON", json?.toJSONString() ?: "")
        val root = JSONObject()
        val dataObject = JSONObject()
        // Requires a non-null payload; a null payload passes the log line above but throws here.
        if (!json!!.containsKey("LogArray")) {
            dataObject[PARAMETER_NAME_DATA] = json
        } else {
            dataObject[PARAMETER_NAME_DATA] = json["LogArray"]
        }
        dataObject["hash"] = mHash
        root[ACTION] = "call"
        root[PARAMETER_NAME_DATA] = dataObject
        root["saveCallback"] = saveCallback
        Log.e("TransportAnswer", root.toJSONString())
        WebViewHelper.answerTransport(root.toJSONString())
    }

    /**
     * Only the first activity is used; ActionFactory passes exactly one through execute.
     */
    override fun doInBackground(vararg activities: MainActivity): Void? =
        try {
            call(activities.first())
            null
        } catch (e: Exception) {
            // The request's data and action are attached as custom keys before the exception is
            // recorded, and the web view is then told about the failure with code 1.
            val firebaseCrashlytics = FirebaseCrashlytics.getInstance()
            firebaseCrashlytics.setCustomKey("mData", mData?.toJSONString() ?: "No mData action")
            firebaseCrashlytics.setCustomKey("mAction", mAction)
            firebaseCrashlytics.recordException(e)
            sendError(1, "Internal error ${e.message}")
            null
        }

    companion object {

        var isBluetoothDisabled = false

        /**
         * Shared by every Transport instance and keyed by the data "id". masterCall fills entries,
         * and a generic driver's callback resets its entry to null so the next request creates a
         * new driver.
         */
        val inProgress = HashMap<String, IDriver?>()

        //actions///////////////////////////////////////////////////////
        const val ACTION_MAKE_PAYMENT = "makePayment"
        const val ACTION_PAY_TERMINAL_AUTH = "payTerminalAuth"
        const val ACTION_CANCEL_PAYMENT = "cancelPayment"
        const val ACTION_REVERT_PAYMENT = "revertPayment"
        const val ACTION_PRINT_FISCAL_RECEIPT = "printFiscalReceipt"
        const val ACTION_PRINT_INVOICE = "printInvoice"
        const val ACTION_PRINT_NON_FISCAL = "printNonFiscal"
        const val ACTION_PRINT_CASH_FLOW = "printCashFlow"
        const val ACTION_PRINT_X_REPORT = "printXReport"
        const val ACTION_PRINT_Z_REPORT = "printZReport"
        const val ACTION_PRINT_X_REPORT_SHORT = "printXReportShort"
        const val ACTION_PRINT_X_REPORT_FULL = "printXReportFull"
        const val ACTION_PRINT_LAST_RECEIPT_COPY = "printLastReceiptCopy"
        const val ACTION_EMERGENCY_CANCEL = "emergencyCancel"
        const val ACTION_PRINT_PERIODIC_REPORT = "printPeriodicReport"
        const val ACTION_PRINT_NULL_RECEIPT = "printNullReceipt"
        const val ACTION_OPEN_CASH_DRAWER = "openCashDrawer"
        const val ACTION_CANCEL_RECEIPT = "cancelReceipt"
        const val ACTION_PRINT = "print"
        const val ACTION_PRINT_TEXT = "printText"
        const val ACTION_PRINTER_OPEN_CASHBOX = "printerOpenCashbox"
        const val ACTION_HTTP_REQUEST = "makeHttpRequest"
        const val ACTION_OPEN_EXTERNAL_LINK = "openExternalLink"
        const val ACTION_SCAN_BARCODE = "scanBarcode"
        const val ACTION_SET_TIME = "setTime"
        const val ACTION_SET_DATE = "setDate"
        const val ACTION_GET_TIME = "getTime"
        const val ACTION_GET_DATE = "getDate"
        const val ACTION_PING_DEVICES = "pingDevices"
        const val ACTION_GET_DPS = "getDpsInfo"
        const val ACTION_SEARCH_DEVICES = "searchDevices"
        const val ACTION_SEARCH_DEVICES_UDP = "searchDevicesUdp"
        const val ACTION_SEARCH_ALL_BLUETOOTH = "searchDevicesBluetooth"
        const val ACTION_START_GETTING_WEIGHT = "startGettingWeight"
        const val ACTION_END_GETTING_WEIGHT = "endGettingWeight"
        const val ACTION_LOAD_LOGO = "loadLogo"

        /**
         * ActionFactory hands exactly these names to Transport instead of loading them by
         * reflection, so an action handled in call must appear here to be reached from a request.
         * The actions of FilePickerController, WSTube and TcpTube are spread in.
         */
        var actionsList = arrayOf(ACTION_MAKE_PAYMENT,
            ACTION_PAY_TERMINAL_AUTH,
            ACTION_CANCEL_PAYMENT,
            ACTION_SEARCH_DEVICES,
            ACTION_REVERT_PAYMENT,
            ACTION_PRINT_FISCAL_RECEIPT,
            ACTION_PRINT_INVOICE,
            ACTION_PRINT_NON_FISCAL,
            ACTION_PRINT_CASH_FLOW,
            ACTION_PRINT_X_REPORT,
            ACTION_PRINT_Z_REPORT,
            ACTION_PRINT_X_REPORT_SHORT,
            ACTION_PRINT_X_REPORT_FULL,
            ACTION_PRINT_LAST_RECEIPT_COPY,
            ACTION_EMERGENCY_CANCEL,
            ACTION_PRINT_PERIODIC_REPORT,
            ACTION_PRINT_NULL_RECEIPT,
            ACTION_OPEN_CASH_DRAWER,
            ACTION_CANCEL_RECEIPT,
            ACTION_PRINT,
            ACTION_PRINT_TEXT,
            ACTION_PRINTER_OPEN_CASHBOX,
            ACTION_OPEN_CASHBOX,
            DB_ACTION_SAVE,
            DB_ACTION_GET,
            DB_ACTION_GET_ALL,
            DB_ACTION_DELETE,
            DB_ACTION_DELETE_ALL,
            DB_ACTION_GET_COUNT,
            DB_ACTION_GET_TIMING_LOG,
            DB_ACTION_GET_EVENT_LOG,
            DB_ACTION_GET_LAST_N_TIMING_LOGS,
            DB_ACTION_GET_LAST_N_EVENT_LOGS,
            DB_ACTION_GET_TIMING_LOGS,
            DB_ACTION_GET_EVENT_LOGS,
            DB_ACTION_GET_N_LONGEST_TIMING_LOGS,
            ACTION_HTTP_REQUEST,
            ACTION_SCAN_BARCODE,
            ACTION_SET_TIME,
            ACTION_SET_DATE,
            ACTION_GET_TIME,
            ACTION_GET_DATE,
            ACTION_PING_DEVICES,
            DB_ACTION_EXECUTE,
            DB_ACTION_GET_GEOLOCATION,
            ACTION_GET_DPS ,
            ACTION_START_GETTING_WEIGHT,
            ACTION_END_GETTING_WEIGHT,
            ACTION_SEARCH_DEVICES_UDP,
            ACTION_SEARCH_ALL_BLUETOOTH,
            ACTION_PRINT_INVOICE,
            "custom-bytearray",
            ACTION_LOAD_LOGO,
            "configurePrinter",
            "sendUdpPacket",
            "sendGrpcRequest",
            "isReceiptPrinted",
            *FilePickerController.actions,
            *WSTube.actions,
            *TcpTube.actions,
            ACTION_OPEN_EXTERNAL_LINK)
        /**
         * The storage and log actions that call routes to JSBackups; each one also appears in
         * actionsList.
         */
        private val mDBActionsList = arrayOf(DB_ACTION_SAVE, DB_ACTION_GET, DB_ACTION_GET_ALL, DB_ACTION_DELETE,
            DB_ACTION_DELETE_ALL, DB_ACTION_GET_COUNT, DB_ACTION_GET_TIMING_LOG, DB_ACTION_GET_EVENT_LOG,
            DB_ACTION_GET_LAST_N_TIMING_LOGS, DB_ACTION_GET_LAST_N_EVENT_LOGS,
            DB_ACTION_GET_TIMING_LOGS, DB_ACTION_GET_EVENT_LOGS, DB_ACTION_GET_N_LONGEST_TIMING_LOGS,
            DB_ACTION_EXECUTE, DB_ACTION_GET_GEOLOCATION)


        /**
         * JSON keys read from requests and written into reply envelopes.
         */
        private const val ACTION             = "action"
        private const val ACTION_OPEN_CASHBOX         = "open_cashbox"
        private const val DEVICE_CLASS                = "deviceClass"
        private const val PARAMETER_NAME_DATA         = "data"
        private const val PARAMETER_NAME_HASH         = "callbackHash"

        const val DB_ACTION_SAVE                      = "saveToStorage"
        const val DB_ACTION_GET                       = "getFromStorage"
        const val DB_ACTION_GET_ALL                   = "getAllFromStorage"
        const val DB_ACTION_DELETE                    = "deleteFromStorage"
        const val DB_ACTION_DELETE_ALL                = "deleteAllFromStorage"
        const val DB_ACTION_GET_COUNT                 = "getCountOfStorageAll"

        const val DB_ACTION_GET_TIMING_LOG            = "getTimingLog"
        const val DB_ACTION_GET_EVENT_LOG             = "getEventLog"
        const val DB_ACTION_GET_LAST_N_TIMING_LOGS    = "getLastTimingLogs"
        const val DB_ACTION_GET_LAST_N_EVENT_LOGS     = "getLastEventLogs"
        const val DB_ACTION_GET_TIMING_LOGS           = "getTimingLogs"
        const val DB_ACTION_GET_EVENT_LOGS            = "getEventLogs"
        const val DB_ACTION_GET_N_LONGEST_TIMING_LOGS = "getLongestTimingLogs"
        const val DB_ACTION_EXECUTE                   = "customExecute"
        const val DB_ACTION_GET_GEOLOCATION           = "getGeolocation"

    }
}
