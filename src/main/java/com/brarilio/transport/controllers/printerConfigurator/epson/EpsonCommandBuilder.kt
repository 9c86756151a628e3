/*
 * Assembles one UDP frame from four parts written in a fixed order: a constant header, a
 * replaceable start block, the printer MAC, and a replaceable end block. Each frame uses a fresh
 * builder with setStart/setEnd chained on it, and any part left unset falls back to DEFAULT_START
 * or to five zero bytes.
 */
package com.brarilio.transport.controllers.printerConfigurator.epson

import java.io.ByteArrayOutputStream
import java.io.IOException

class EpsonCommandBuilder(private val mac: ByteArray) {
    private var startCommand = DEFAULT_START
    /**
     * Both setEnd overloads replace this array outright, so its length follows the caller; the
     * vararg form can make it much longer than five.
     */
    private var endPart = ByteArray(5)

    fun setStart(vararg data: Byte): EpsonCommandBuilder {
        startCommand = data
        return this
    }

    /**
     * Named arguments set only some positions, so setEnd(0xf0.toByte(), three = 0x19) gives f0 00
     * 19 00 00.
     */
    fun setEnd(one: Byte = 0, two: Byte = 0, three: Byte = 0, four: Byte = 0, five: Byte = 0) = this.apply {
        endPart = byteArrayOf(one, two, three, four, five)
    }

    fun setEnd(vararg data: Int) = this.apply {
        // toByte keeps the low eight bits, so 0xff becomes -1 and is written as ff.
        endPart = data.map { it.toByte() }.toByteArray()
    }

    /** Frame layout: header, start command, printer MAC, end part. */
    @Throws(IOException::class)
    fun build(): ByteArray {
        return with(ByteArrayOutputStream()) {
            write(FRAME_INIT)
            write(startCommand)
            write(mac)
            write(endPart)
            toByteArray()
        }
    }

    companion object {
        private val DEFAULT_START = byteArrayOf(
            0x01, 0x00,
            0x00, 0x00,
            0x00, 0x0b,
        )

        private val FRAME_INIT = byteArrayOf(69, 80, 83, 79, 78, 73, 0, 0)
        internal val CONFIG_INIT_START = byteArrayOf(0x00, 0x10, 0x00, 0x00, 0x00, 0x15, 0x01)
    }
}
