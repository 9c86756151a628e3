/*
 * Unknown and NotPresented both mean no card is presented.
 */
package com.zalsavel.payments.android.readers.core

enum class CardPresenceState(val isCardPresented: Boolean) {
    Unknown(false),
    NotPresented(false),
    CardInserted(true),
    CardSwiped(true),
    CtlsCardRead(true)
}
