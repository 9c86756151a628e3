/*
 * Holds sender settings: a read timeout defaulting to 2000 and a TCP no-delay flag that is off by
 * default.
 */
package com.brarilio.transport.future

data class SenderOptions(
    val readTimeout: Int = 2000,
    val isTcpNoDelay : Boolean = false
)
