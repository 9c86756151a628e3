/*
 * Shared helpers: a chaining send on BaseDataSender and two-byte little-endian Int encoding.
 */
package com.brarilio.transport.controllers.printers.escpos

import com.brarilio.transport.future.BaseDataSender

fun BaseDataSender.send(data: ByteArray) = apply { this.sendData(data) }

/**
 * Keeps the low 16 bits; 300 becomes [0x2C, 0x01].
 */
fun Int.toLE(): ByteArray {
    val writeBuffer = ByteArray(2)
    writeBuffer[0] = (this and 0xFF).toByte()
    writeBuffer[1] = (this shr 8 and 0xFF).toByte()
    return writeBuffer
}
