/*
 * Stores nullable values in a Parcel, writing null as the type's MIN_VALUE; reads must match
 * writes in order.
 */
package com.zalsavel.android.qrc.util

import android.os.Parcel

fun Parcel.readOptBoolean(): Boolean? {
    return when (readInt()) {
        // Booleans are written as 1, 0 or Int.MIN_VALUE, so any other int reads as false.
        Int.MIN_VALUE -> null
        1 -> true
        else -> false
    }
}

fun Parcel.readOptDouble(): Double? {
    return readDouble().takeUnless { it == Double.MIN_VALUE }
}

fun Parcel.readOptLong(): Long? {
    return readLong().takeUnless { it == Long.MIN_VALUE }
}

fun Parcel.writeOptBoolean(value: Boolean?) {
    when (value) {
        true -> writeInt(1)
        false -> writeInt(0)
        else -> writeInt(Int.MIN_VALUE)
    }
}

fun Parcel.writeOptDouble(value: Double?) {
    writeDouble(value ?: Double.MIN_VALUE)
}

fun Parcel.writeOptLong(value: Long?) {
    writeLong(value ?: Long.MIN_VALUE)
}
