/*
 * Records one action for the event and timing logs. A Logger is created when the action starts,
 * and its setters fill in data, entity and device fields. A setLogs call then stamps the finish
 * time and writes both logs through DatabaseHandler straight away. Because that write happens at
 * once, the setters must run before setLogs. getLogs builds the same information as JSON, and
 * timeTaken in it is only meaningful after setLogs has run.
 */
package com.brarilio.helpers

import com.google.gson.JsonObject
import com.brarilio.helpers.database.DatabaseHandler
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.charset.StandardCharsets
import java.util.Arrays

data class Logger(private val actionName:String) {
    private val softwareVersion = "2.34.4"
    private val timeStarting = System.currentTimeMillis()
    var databaseHandler= DatabaseHandler.getInstance()
    /**
     * Set at construction too, so until setLogs runs, timeTaken stays close to zero.
     */
    private var timeFinished = System.currentTimeMillis()
    private var data = ""
    private var entityID: String? = null
    private var error: String? = null
    private var errorStackTrace: String? = null
    private var entityNumber: String? = null
    private var device: String? = null
    private val timestamp: Double
        get() = timeStarting / 1000.0
    private val timeTaken: Double
        get() = (timeFinished - timeStarting) / 1000.0

    /**
     * Renders the full stack trace to UTF-8 text and uses toString as the message when the
     * throwable has none.
     */
    fun setLogs(error: Throwable) {
        val utf8 = StandardCharsets.UTF_8.name()
        ByteArrayOutputStream().use { baos ->
            PrintStream(baos, true, utf8).use { ps ->
                error.printStackTrace(ps)
            }
            // The inner use block has already closed and flushed the PrintStream, so the buffer
            // holds the complete trace here.
            setLogs(error.message ?: error.toString(), baos.toString(utf8))
        }
    }

    fun setLogs(error: String? = null, errorStackTrace: Array<StackTraceElement> ?= null){
        // Arrays.toString turns a null array into the text "null", so that string is stored when
        // no trace is passed.
        setLogs(error, Arrays.toString(errorStackTrace))
    }

    private fun setLogs(error: String?, errorStackTrace: String?) {
        this.timeFinished = System.currentTimeMillis()
        this.error = error
        this.errorStackTrace = errorStackTrace
        databaseHandler.addTimingLog(actionName, timeTaken.toString(), entityID)
        // Integer division here gives whole seconds (12345 ms becomes "12"), unlike the fractional
        // timestamp in getLogs.
        databaseHandler.addEventLog((timeStarting/1000).toString(), getAction(), error, data, device, entityNumber, entityID, softwareVersion, this.errorStackTrace)
        // The check uses the mapped name, so the counter is bumped for the action name
        // "printZReport" as well as "z-report".
        if(getAction()=="z-report") databaseHandler.increseZreportCounter()
    }

    fun getLogs(): JsonObject {
        val eventlog = JsonObject()
        eventlog.addProperty("timestamp", timestamp)
        eventlog.addProperty("eventName", getAction())
        eventlog.addProperty("error", error)
        eventlog.addProperty("stacktrace", errorStackTrace)
        eventlog.addProperty("data", data)
        eventlog.addProperty("entityNumber", entityNumber)
        eventlog.addProperty("entityID", entityID)
        eventlog.addProperty("device", device)
        val timinglog = JsonObject()
        timinglog.addProperty("actionName", actionName)
        timinglog.addProperty("time", timeTaken)
        timinglog.addProperty("entityID", entityID)
        val logs = JsonObject()
        logs.add("eventLog", eventlog)
        logs.add("timingLog", timinglog)
        return logs
    }

    private fun getAction(): String {
        // Folds several action names into shorter event names; for example, all three X report
        // variants become "x-report". Any other name passes through unchanged.
        return when(actionName){
            "printText" -> "print"
            "searchDevices" -> "search"
            "printXReportShort" -> "x-report"
            "printFiscalReceipt" -> "fiscal-receipt"
            "printZReport" -> "z-report"
            "printCashFlow" -> "cashflow"
            "print" -> "print"
            "printNonFiscal" -> "non-fiscal"
            "printXReport" -> "x-report"
            "printXReportFull" -> "x-report"
            else -> actionName
        }
    }

    fun setNonOrFiscalReceipt(data:String?, entityID:String?, entityNumber:String?){
        this.data = data.orEmpty()
        this.entityID=entityID
        this.entityNumber=entityNumber
    }

    fun setCashFlow(data:String?, entityID:String?){
        this.data = data.orEmpty()
        this.entityID=entityID
    }

    fun setZreport(){
        // Takes the z-report counter stored by DatabaseHandler, which setLogs increments after
        // each z-report.
        entityNumber = databaseHandler.getZreportCounter().toString()
    }
    fun setCorrection(data:String?, entityNumber:String?){
        this.data = data.orEmpty()
        this.entityNumber=entityNumber
    }
    fun setSearch(device:String?){
        // Appends rather than replaces, with no separator between calls; a null device appends the
        // text "null".
        this.data += device
    }
    fun setDevice(device:String?){
        this.device =device
    }
    fun setPrint(text: String?, deviceData:String?, orderId:String?){
        this.data =text.orEmpty()
        this.device=deviceData
        this.entityID=orderId
    }
}
