/*
 * Drives a scale through a BaseDataSender on a worker thread. The "startGettingWeight" action
 * opens the device named in the request and sends it the price. It then polls the weight, pushing
 * each reading to the Transport, until "endGettingWeight" sets the shared abort flag. The worker
 * invokes onDestroy on every way out: aborted while connecting, failed on the price, or stopped
 * normally.
 */
package com.brarilio.transport.controllers.libra.VIS

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brarilio.transport.Transport
import com.brarilio.transport.future.BaseDataSender
import com.brarilio.transport.future.sleep
import com.brarilio.transport.future.controlling.IDriver
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.math.roundToInt
import org.json.simple.JSONObject

class VisDriver(override val onDestroy: (() -> Unit)?) : IDriver {
    /**
     * Shared between the polling thread and the caller of endGettingWeight, so it is atomic; the
     * worker resets it to false when it starts.
     */
    private var abort = AtomicBoolean(false)

    private var device: BaseDataSender? = null

    override fun runAction(action: String, data: JSONObject, transport: Transport) {
        if (action == "startGettingWeight") {
            thread {
                abort.set(false)
                val parsedData = JsonParser().parse(data.toString()).asJsonObject
                val deviceInfo = parsedData["device"].asJsonObject

                this.device = BaseDataSender(deviceInfo)

                // The old protocol is assumed unless the device object carries newVisProtocol set
                // to true; only the price packet depends on it, and weight polls are always
                // wrapped.
                val oldProtocol = !deviceInfo.has("newVisProtocol") || !deviceInfo["newVisProtocol"].asBoolean
                device?.let { device ->
                    while (!device.open(CONNECTION_TIMEOUT)) {
                        sleep(200)
                        if (abort.get()) {
                            onDestroy?.invoke()
                            return@thread
                        }
                    }

                    try {
                        val price = priceCommand(data[PRICE].toString().toDouble(), oldProtocol)
                        device.sendData(price)
                    } catch (e: Exception) {
                        Log.e("VIS", e.message ?: "No message")
                        e.printStackTrace()
                        device.close()
                        onDestroy?.invoke()
                        return@thread
                    }

                    Thread.sleep(200)

                    // START GETTING WEIGHT
                    do {
                        try {
                            device.sendData(wrapArray(toCommand(COMMAND_GET_WEIGHT)))
                            Thread.sleep(200)
                            // A missing reply is reported as weight 0. A reply shorter than six
                            // bytes makes parseWeight throw, and the catch below logs it before
                            // the next poll.
                            val answer = device.getDataStrict(18)?.let { parseWeight(it) } ?: 0

                            val answerJson = JsonObject()
                            answerJson.addProperty("error_code", 0)
                            answerJson.addProperty(ANSWER_PARAM_WEIGHT, answer)
                            transport.newAnswer(answerJson, true)

                            Thread.sleep(1000)
                        } catch (e: Exception) {
                            Log.e("VIS", e.message ?: "No message")
                            e.printStackTrace()
                        }
                    } while (!abort.get())

                    device.close()
                    onDestroy?.invoke()
                }
            }
        } else if (action == "endGettingWeight") {
            // Only raises the flag: the worker notices it after its current poll and closes the
            // device itself, so this answer goes out before the device is closed.
            abort.set(true)

            val answerJson = JsonObject()
            answerJson.addProperty("error_code", 0)
            transport.newAnswer(answerJson, false)
        }
    }

    // Interleaves every byte with a zero byte
    internal fun wrapArray(array: ByteArray): ByteArray {
        return ByteArray(array.size * 2) { i -> if (i % 2 == 0) array[i / 2] else 0 }
    }

    // Price digits are sent in reverse order, padded with zeros to at least six bytes
    internal fun priceCommand(price: Double, needWrap: Boolean): ByteArray {
        val commandCode = toCommand(COMMAND_SET_PRICE)
        // Example: price 1.5 gives 150000, whose reversed digits are 0,0,0,0,5,1; price 0.01 gives
        // 1000, whose digits 0,0,0,1 are padded to 0,0,0,1,0,0. The packet is then 0,0,2 plus the
        // digit bytes.
        val priceCoins = (price * 1000 * 100).roundToInt().toString().reversed().map { (it.code.toByte() - 0x30).toByte() }.toByteArray()
        val fixedSize = priceCoins + if (priceCoins.size < 6) ByteArray(6 - priceCoins.size) else byteArrayOf()
        val packet = commandCode + fixedSize
        return if (needWrap) wrapArray(packet) else packet
    }

    internal fun parseWeight(answer: ByteArray): Int {
        // Reads the first six bytes as decimal digits, least significant first: a reply starting
        // 5,2,1,0,0,0 reverses to "000125" and yields 125.
        return answer.copyOfRange(0, 6).reversedArray().joinToString("").toInt()
    }

    internal fun toCommand(command: Byte) = byteArrayOf(0x00, 0x00, command)

    companion object {
        private const val CONNECTION_TIMEOUT = 5000

        private const val PRICE = "price"
        private const val ANSWER_PARAM_WEIGHT = "weight"

        const val COMMAND_SET_TARA = 0x01.toByte()
        const val COMMAND_SET_PRICE = 0x02.toByte()
        const val COMMAND_GET_WEIGHT = 0x03.toByte()
    }
}
