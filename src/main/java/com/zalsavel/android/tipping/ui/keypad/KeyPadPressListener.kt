package com.zalsavel.android.tipping.ui.keypad

/** Told about each key pressed on a [KeypadView]. */
fun interface KeyPadPressListener {
    fun onKeyPadPress(keyPad: KeyPad)
}
