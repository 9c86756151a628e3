/*
 * Describes one key press as a KeyPadType plus an int value; digit keys use RAW with their digit,
 * and the other key types carry value 0.
 */
package com.zalsavel.android.tipping.ui.keypad

import com.zalsavel.android.tipping.core.KeyPadType

class KeyPad {
    val type: KeyPadType
    val value: Int

    constructor(type: KeyPadType, value: Int) {
        this.type = type
        this.value = value
    }

    constructor(keyPadType: KeyPadType) {
        type = keyPadType
        value = 0
    }

    constructor(value: Int) {
        type = KeyPadType.RAW
        this.value = value
    }
}
