/*
 * Turns the raw byte stream read from a Maria fiscal device into result text and an optional
 * error. parseResultAndError is the only public entry. It splits the bytes into frames with
 * readStates, then strips status frames with removeNoise, which also reports whether a DONE frame
 * arrived. It decodes the remaining frames with MariaProtocol.charset and sorts them into result
 * text or error text by the ignored command strings. If no DONE frame was seen, the error text is
 * mapped through MariaProtocol.errors into a localized FiscalException.
 */
package com.brarilio.transport.controllers.fiscal.maria.special

import android.util.Log
import com.brarilio.helpers.database.DatabaseHandler
import com.brarilio.transport.controllers.fiscal.maria.MariaProtocol
import com.brarilio.transport.future.controlling.FiscalException
import java.io.ByteArrayOutputStream
import java.util.Arrays

object MariaRawDataProcessor {

    /**
     * Bytes that come before the first -3 are not discarded unless a -3 arrives; if a -2 comes
     * first, they form a frame of their own.
     */
    private fun readStates(info: List<Byte>): MutableList<ByteArray> {
        val result = mutableListOf<ByteArray>()

        val frame = ByteArrayOutputStream()

        // -3 opens a state frame, -2 closes it
        for (code in info) {
            if (code == (-3).toByte()) {
                frame.reset()
                continue
            }

            // frame is not reset here, so a second -2 without a -3 between repeats the previous
            // frame plus the bytes since. Bytes after the last -2 are dropped.
            if (code == (-2).toByte()) {
                val bytes = frame.toByteArray()
                result.add(bytes)
                continue
            }

            frame.write(code.toInt())
        }

        return result
    }

    /**
     * The index comes from indexOfFirst or indexOfLast, where -1 means no match, so the result
     * tells the caller whether anything was removed.
     */
    private fun <T> MutableList<T>.removeBy(index: Int): Boolean {
        if (index == -1) return false

        this.removeAt(index)

        return true
    }

    private fun MutableList<ByteArray>.removeSimilar(element: ByteArray): Boolean {
        val index = this.indexOfFirst { Arrays.equals(it, element) }

        return this.removeBy(index)
    }

    private fun MutableList<ByteArray>.removeLastSimilar(element: ByteArray): Boolean {
        val index = this.indexOfLast { Arrays.equals(it, element) }

        return this.removeBy(index)
    }

    /**
     * Mutates the receiver and returns it, so the caller's list is changed too. Only the first
     * WAIT and the last READY frame are removed, while every WRK and PRN frame is dropped.
     * Example: [WAIT, X, DONE] becomes [X] with success true, and [X] alone gives false.
     */
    private fun MutableList<ByteArray>.removeNoise(): Pair<MutableList<ByteArray>, Boolean> {
        this.removeSimilar(MariaProtocol.STATE_WAIT_BYTES)

        this.removeLastSimilar(MariaProtocol.STATE_READY_BYTES)

        val isSuccess = this.removeLastSimilar(MariaProtocol.STATE_DONE_BYTES)

        // Each pass removes one matching frame and logs it, stopping once none is left.
        while (true) { if (!this.removeSimilar(MariaProtocol.STATE_WRK_BYTES)) break; Log.d("MARIA", "WRK state received") }
        while (true) { if (!this.removeSimilar(MariaProtocol.STATE_PRN_BYTES)) break; Log.d("MARIA", "PRN state received") }

        return Pair(this, isSuccess)
    }

    private fun List<ByteArray>.toInfo(): List<String> = this.map { String(it, MariaProtocol.charset) }

    /**
     * A state counts as result text if any ignored string occurs anywhere in it; the index found
     * is only tested against null. Its text from offset 4 on is appended, so such a state needs at
     * least four characters. All other states are joined into one error string with newlines
     * removed.
     */
    private fun parseResultAndErrors(states: List<String>, ignored: List<String>): Pair<String, String> {
        val result = StringBuilder()
        val errorBuilder = StringBuilder()

        states
            .forEach { state ->
                val ignoredIndex = ignored
                    .asSequence()
                    .map { cmd -> state.indexOf(cmd) }
                    .filter { it != -1 }
                    .firstOrNull()

                if (ignoredIndex == null) {
                    errorBuilder.append(state.replace("\n", ""))
                    return@forEach
                }

                result.append(state.substring(4))
            }

        val resultAsString = result.toString()
        val errors = errorBuilder.toString()

        return Pair(resultAsString, errors)
    }

    /**
     * Returns null for blank input. Each known error code found in the text adds its message for
     * the configured "lang", falling back to "ua". Every occurrence of that code is then cut out
     * of the text. Whatever remains is reported as an unknown error. Messages are emitted in
     * reverse order, one per line. Example: "AB" with codes A and B known leaves "", giving B's
     * message first, then A's.
     */
    private fun parseError(errorLine: String): Throwable? {
        if (errorLine.isBlank()) return null

        val ourErrors = mutableListOf<String>()

        var lastError = errorLine
        val locale = DatabaseHandler.getInstance().getConfigValue("lang")

        MariaProtocol
            .errors
            .forEach { (error, localization) ->
                if (lastError.contains(error)) {
                    val ourErrorCode = localization[locale] ?: localization["ua"]!!

                    ourErrors.add(ourErrorCode)

                    lastError = lastError.replace(error, "")
                }
            }

        if (lastError.isNotEmpty()) {
            ourErrors.add("Unknown error $lastError")
        }

        val ourError = buildString {
            ourErrors
                .asReversed()
                .forEach {
                    appendln(it)
                }
        }

        return FiscalException(1, ourError)
    }

    /**
     * When a DONE frame is present, any error text is ignored and the error is null.
     */
    fun parseResultAndError(info: List<Byte>, ignored: List<String>): Pair<String, Throwable?> {
        val (states, isSuccess) = readStates(info).removeNoise()
        val (stringifiedStates, stringifiedErrors) = parseResultAndErrors(states.toInfo(), ignored)

        return Pair(stringifiedStates, if (isSuccess) null else parseError(stringifiedErrors))
    }

}
