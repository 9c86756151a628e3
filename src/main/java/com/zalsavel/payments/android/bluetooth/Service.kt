/*
 * A peripheral service: its UUID and the characteristics it offers.
 */
package com.zalsavel.payments.android.bluetooth

import java.util.UUID

interface Service {
    val uuid: UUID
    val characteristics: List<Characteristic>
}
