package com.zalsavel.payments.android.payment

import java.io.DataInputStream
import java.io.DataOutputStream

/** Limits of one payment method (type, e.g. "EMV") in one currency (ISO code); null means unset. */
class PaymentMethodConfiguration(val type: String, val currency: String, val minimum: Long?, val maximum: Long?) {

    /** Writes the fields in the order [deserialize] reads them; a null limit is written as 0. */
    fun serialize(out: DataOutputStream) {
        out.writeUTF(type)
        out.writeUTF(currency)
        out.writeLong(minimum ?: 0L)
        out.writeLong(maximum ?: 0L)
    }

    companion object {
        fun deserialize(inp: DataInputStream): PaymentMethodConfiguration =
            PaymentMethodConfiguration(inp.readUTF(), inp.readUTF(), inp.readLong(), inp.readLong())
    }
}
