/*
 * Carries frames to the printer over a BaseDataSender and reads back one reply per frame.
 * initSender must run before connect, send or read, since dataSender is lateinit and throws if it
 * was never set. send only checks the reply for an error. read decodes the reply as CP1250, splits
 * it on tabs and returns its data fields keyed by their two-letter prefix. Both turn a
 * "?"-prefixed field into a FiscalException, with its message taken from PosnetErrorManager.
 */
package com.brarilio.transport.controllers.fiscal.posnet

import com.brarilio.transport.future.BaseDataSender
import com.brarilio.transport.future.SenderOptions
import com.brarilio.transport.future.controlling.FiscalException
import java.nio.charset.Charset
import org.json.simple.JSONObject

class PosnetDataHandler {

    companion object {

        private const val FIELDS_SEPARATOR = "\t"

        private const val FIELD_DATA_SEPARATOR = "@"

        private const val ERROR_HEADER = "ERR"

        private const val FIELD_ERROR_HEADER = "?"

        private const val FIELD_START_HEADER = "#"

        private const val CHARSET_PARSING = "CP1250"

        const val PORT = 6666

        private const val CONNECT_TIMEOUT = 4000

        private const val READ_TIMEOUT = 10000
    }

    private lateinit var dataSender: BaseDataSender

    /**
     * Each call reads the reply into a fresh 1024-byte buffer, and bytes not filled stay zero.
     */
    private fun readData(): ByteArray {
        return ByteArray(1024).also { dataSender.getData(it) }
    }

    /**
     * Only the field right after the first tab is checked. A reply with no tab is accepted
     * silently. For "...\t?23\t..." the digits between "?" and the next tab are parsed, giving
     * error code 23.
     */
    private fun validateAnswer() {
        val rawAnswer = readData()

        val separator = rawAnswer.indexOf('\t'.toByte())

        if (separator == -1) return

        if (rawAnswer[separator + 1] == '?'.toByte()) {
            // error mode
            var index = separator + 2
            val errCodeBuffer = mutableListOf<Byte>()
            do {
                errCodeBuffer.add(rawAnswer[index])
                index++
            } while (rawAnswer[index] != '\t'.toByte())
            val errCode = String(errCodeBuffer.toByteArray()).toInt()
            throw FiscalException(errCode, PosnetErrorManager.getErrorMessage(errCode))
        }
    }

    /**
     * A code that does not parse as a decimal integer throws NumberFormatException instead of a
     * FiscalException.
     */
    private fun parseError(errCodePos: Int, fields: List<String>): FiscalException {
        val errCode = fields[errCodePos].replace(FIELD_ERROR_HEADER, "").toInt()
        return FiscalException(errCode, PosnetErrorManager.getErrorMessage(errCode))
    }

    private fun parseMainError(fields: List<String>): FiscalException {
        // When the field after ERR starts with "@", the code sits one field further on.
        val errorPosition = if (fields[1].startsWith(FIELD_DATA_SEPARATOR)) 2 else 1
        return parseError(errorPosition, fields)
    }

    // TODO: In this function, improve condition of error field finding, if needed
    private fun parseAnswer(): Map<String, String> {
        val rawAnswer = readData()
        var responseData = String(rawAnswer, Charset.forName(CHARSET_PARSING))
        // remove first and last symbols (special symbols)
        responseData = responseData.substring(1, responseData.length - 1)
        val fields = responseData.split(FIELDS_SEPARATOR)
        if (fields.first() == ERROR_HEADER) {
            throw parseMainError(fields)
        }
        // fields[0] holds the command name, so scanning starts at 1 and stops at the field
        // starting with "#", the checksum marker. A field starting "@" is skipped. Each other
        // field splits after two characters, so "ln3" gives key "ln" and value "3", and a repeated
        // key keeps its last value.
        var current = 1
        val parsedFields = mutableMapOf<String, String>()
        while (!fields[current].startsWith(FIELD_START_HEADER)) {
            if (fields[current].startsWith(FIELD_DATA_SEPARATOR)) {
                current++
            }

            if (fields[current].startsWith(FIELD_ERROR_HEADER)) {
                // we have faced an error
                throw parseError(current, fields)
            }

            val key = fields[current].substring(0, 2)
            val value = fields[current].substring(2)
            parsedFields[key] = value
            current++
        }
        return parsedFields
    }

    fun initSender(device: JSONObject) {
        // Writes into the caller's JSONObject, replacing any "port" it had with 6666.
        device.put("port", PORT)
        dataSender = BaseDataSender(
            device,
            options = SenderOptions(READ_TIMEOUT)
        )
    }

    fun connect(): Boolean {
        return dataSender.open(CONNECT_TIMEOUT)
    }

    fun disconnect() {
        dataSender.close()
    }

    /**
     * Reading the reply right after each write keeps replies in step with commands, so an error
     * aborts the caller's sequence at that frame.
     */
    fun send(command: ByteArray) {
        dataSender.sendData(command)
        validateAnswer()
    }

    fun read(command: ByteArray): Map<String, String> {
        dataSender.sendData(command)
        return parseAnswer()
    }

}
