/*
 * Exchanges framed commands with a fiscal device over a BaseDataSender connection opened with TCP
 * no-delay. Each request is a REQ byte, a two-byte length, the command, optional data and a CRC16
 * with polynomial 0x8408. Each reply is read as a status byte, a two-byte size and a body whose
 * first two bytes and trailing CRC are stripped. receive loops over statuses: it gathers ACK2
 * chunks by sending NEXT, stops on ACK0, asks once for REPEAT on silence and turns NAC replies
 * into FiscalException. Every sent frame and read part is added to a text log that disconnect
 * clears.
 */
package com.brarilio.transport.controllers.fiscal.unisystem

import android.content.Context
import android.util.Log

import com.brarilio.R
import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.transport.controllers.fiscal.unisystem.helping.Crc16
import com.brarilio.transport.controllers.fiscal.unisystem.helping.UnisystemByteArrayFuncs
import com.brarilio.transport.controllers.fiscal.unisystem.helping.getErrorNacMap
import com.brarilio.transport.controllers.fiscal.unisystem.helping.getErrorTable
import com.brarilio.transport.future.BaseDataSender
import com.brarilio.transport.future.SenderOptions
import com.brarilio.transport.future.controlling.FiscalException

import org.json.simple.JSONObject

class UnisystemDataHandler(device: JSONObject, private val context: Context? = null): UnisystemByteArrayFuncs() {
    companion object {
        private const val DEFAULT_PORT = 21700
        private const val TIMEOUT = 3000
        /**
         * Milliseconds given to Thread.sleep between protocol steps; some steps wait twice as
         * long.
         */
        private const val WAIT_TIME = 23L

        /**
         * Status bytes that open each reply and select the branch in receive; readErrorCode also
         * returns NO_DATA after three zero reads.
         */
        const val NAC0 = 0x15.toByte()
        const val NAC1 = 0x4.toByte()
        const val NO_DATA = 0x0.toByte()
        const val ACK0 = 0x6.toByte()
        const val ACK1 = 0x16.toByte()
        const val ACK2 = 0x1D.toByte()
        const val NEXT = 0xC.toByte()
        const val REQ = 0x1B.toByte()
        const val CAN = 0x18.toByte()
        const val REP = 0x5.toByte()
    }

    private val client: BaseDataSender
    private var exchangeLogs = StringBuilder()

    init {
        // The default port is written into the caller's device object itself, so the passed
        // JSONObject is changed.
        if (device["port"] == null) {
            device["port"] = DEFAULT_PORT
        }
        val options = SenderOptions(isTcpNoDelay = true)
        client = BaseDataSender(device, context, options)
    }

    /**
     * Rebuilt on every access as a NEXT header with zero length plus its CRC; it is sent after an
     * ACK2 chunk to get the following reply.
     */
    private val requestNext: ByteArray
        get() {
            val header = byteArrayOf(NEXT, 0, 0)
            val crc = convertToByte(Crc16(0x8408, false).calculate(header, 0)).toByteArray()
            return header + crc
        }

    /**
     * Same layout as requestNext but starting with REP; it is sent once when a reply status is
     * NO_DATA.
     */
    private val repeat: ByteArray
        get() {
            val header = byteArrayOf(REP, 0, 0)
            val crc = convertToByte(Crc16(0x8408, false).calculate(header, 0)).toByteArray()
            return header + crc
        }
    val lowLevelLogs
        get() = exchangeLogs.toString()

    fun connect(): Boolean = client.open(TIMEOUT)
    fun disconnect() {
        client.close()
        exchangeLogs.clear()
    }

    /**
     * After each write it waits WAIT_TIME before the caller starts reading the reply.
     */
    private fun send(cmd: ByteArray, data: ByteArray?) {
        val request = formRequest(cmd, data)
        exchangeLogs.append("Send: ${request.toHexStr()}").appendLine()
        client.sendData(request)
        Thread.sleep(WAIT_TIME)
    }

    fun sendAndGet(cmd: ByteArray, data: ByteArray? = null): ByteArray {
        send(cmd, data)
        return receive(false)
    }

    /**
     * Runs the same exchange as sendAndGet but drops the payload; with suppressError set, a NAC
     * reply ends the exchange without throwing.
     */
    fun sendAndCheck(cmd: ByteArray, data: ByteArray?, suppressError: Boolean = false) {
        send(cmd, data)
        receive(suppressError)

    }

    private fun ByteArray.toHexStr(): String = this.joinToString(prefix = "[ ", postfix = " ]") {
        it.toString(16)
    }

    /**
     * Reads one byte up to three times and sleeps after each zero; the first non-zero byte is the
     * status, and three zeros give NO_DATA.
     */
    private fun readErrorCode(): Byte {
        val byteResult = ByteArray(1)
        repeat(3) {
            client.getData(byteResult)
            Log.d("MINI", "Attempt $it, ERROCODE ${byteResult.first().toInt()}")
            exchangeLogs.append("ERCD: ${byteResult.first()}, ATTEMPT: $it").appendLine()
            if (byteResult.first() != 0.toByte()) {
                return byteResult.first()
            }
            Thread.sleep(WAIT_TIME)
        }
        return NO_DATA
    }

    private fun receive(suppressError: Boolean): ByteArray {
        var execState = true
        var firstAttempt = true
        val resultBin = mutableListOf<Byte>()
        // Size and body are read for every status before branching, NO_DATA included.
        do {
            val errorCode = readErrorCode();
            val sizeData = ByteArray(2)
            Log.d("MINI", "ERR CODE ${errorCode.toInt()}")
            client.getData(sizeData)
            exchangeLogs.append("SIZE: ${sizeData.toHexStr()}").appendLine()
            val data = getUsefulData(sizeData)
            exchangeLogs.append("DATA: ${data.toByteArray().toHexStr()}").appendLine()
            when(errorCode) {
                ACK0 -> {
                    Log.d("MINI", "ACKO: ${data.joinToString(separator = ":") { it.toString(16) }}")
                    resultBin.addAll(data)
                    Thread.sleep(WAIT_TIME)
                    execState = false
                }
                // Carries no result bytes; the loop goes on reading, and firstAttempt is reset.
                ACK1 -> {
                    Log.d("MINI", "ACK1: ${data.joinToString(separator = ":") { it.toString(16) }}")
                    Thread.sleep(WAIT_TIME)
                    firstAttempt = true
                }
                // A partial chunk is kept, then NEXT is sent and the loop reads the next reply;
                // resetting firstAttempt lets a later silence be retried once again.
                ACK2 -> {
                    Log.d("MINI", "ACK2: ${data.joinToString(separator = ":") { it.toString(16) }}")
                    resultBin.addAll(data)
                    Thread.sleep(WAIT_TIME * 2)
                    client.sendData(requestNext)
                    Thread.sleep(WAIT_TIME)
                    firstAttempt = true
                }
                NAC0 -> {
                    if (!suppressError) throw decodeNac0(data)
                    execState = false
                }
                NAC1 -> {
                    if (!suppressError) throw decodeNac1(data)
                    execState = false
                }
                // The first silence sends REPEAT and loops; a second one in a row, with no ACK1 or
                // ACK2 between them, throws 404.
                NO_DATA -> {
                    if (!firstAttempt) throw FiscalException(404, context?.getString(R.string.error_no_answer_mini_fp))
                    firstAttempt = false
                    Log.d("MINI", "Sending REPEAT")
                    Thread.sleep(2 * WAIT_TIME)
                    client.sendData(repeat)
                    Thread.sleep(WAIT_TIME)
                }
                else -> throw FiscalException(404, context?.getString(R.string.error_no_answer_mini_fp))
            }
        } while (execState)
        return resultBin.toByteArray()
    }

    /**
     * Frame is REQ, bytes 3 then 2 of calculateSize's result, the command, the data, then a CRC
     * over all bytes before it, REQ included; a two-byte command with no data gives 1+2+2+2 = 7
     * bytes.
     */
    private fun formRequest(cmd: ByteArray, data: ByteArray?): ByteArray {
        val result = mutableListOf(REQ)
        calculateSize(cmd.size, data?.size).apply {
            result.add(this[3])
            result.add(this[2])
        }
        result.addAll(cmd.toList())
        if (data != null) {
            result.addAll(data.toList())
        }
        convertToByte(Crc16(0x8408, false).calculate(result.toByteArray(), 0)).apply {
            result.add(this[0])
            result.add(this[1])
        }

        return result.toByteArray()
    }

    /**
     * Reads the size plus two CRC bytes and drops the first two and last two; a size of 6 reads 8
     * bytes and returns bytes 2 to 5. The CRC is only logged.
     */
    private fun getUsefulData(size: ByteArray): List<Byte> {
        val bufferSize = size.size
        val payloadSize = twoByteToInt(size)
        val dataSize = payloadSize + 2 // + CRC16 size
        val result = ByteArray(dataSize)
        client.getData(result)
        val crc = result.takeLast(2)
        val cmd = result.take(2)
        Log.d("MINI", "Size $payloadSize | Actual $dataSize | CRC $crc | CMD $cmd")
        return result.dropLast(2).drop(2)
    }

    /**
     * The code is built from all of data, and the message is taken in the configured language with
     * the ua entry as fallback; it stays null when neither exists.
     */
    private fun decodeNac0(data: List<Byte>): FiscalException {
        val errorCode = twoByteToInt(data)
        val lang = DatabaseHandler.getInstance().getConfigValue("lang")
        val errorMsg = (getErrorNacMap()[errorCode] as HashMap<String, String>?)?.get(lang)
            ?: (getErrorNacMap()[errorCode] as HashMap<String, String>?)?.get("ua")
        return FiscalException(errorCode, errorMsg)
    }

    /**
     * Like decodeNac0, but only the first two bytes form the code, and the message comes from
     * getErrorTable.
     */
    private fun decodeNac1(data: List<Byte>): FiscalException {
        val errorCode = twoByteToInt(data.subList(0, 2))
        val lang = DatabaseHandler.getInstance().getConfigValue("lang")
        val errorMsg = (getErrorTable()[errorCode] as HashMap<String, String>?)?.get(lang)
            ?: (getErrorTable()[errorCode] as HashMap<String, String>?)?.get("ua")
        return FiscalException(errorCode, errorMsg)
    }

}
