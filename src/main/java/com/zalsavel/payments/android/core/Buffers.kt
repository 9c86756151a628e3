/*
 * Renders bytes as uppercase hex, two digits each; the 0xff mask turns byte -1 into "FF".
 */
package com.zalsavel.payments.android.core

import androidx.annotation.Keep

@Keep
fun ByteArray.toHexString(offset: Int = 0, length: Int = size): String {
    return drop(offset).take(length).joinToString("") { it.toInt().and(0xff).toString(16).padStart(2, '0') }.uppercase()
}
