package com.zalsavel.payments.android.ui.payment

import com.zalsavel.payments.android.readers.core.ReaderCapabilities

/** The reader reads contactless cards. */
internal val ReaderCapabilities.hasContactless: Boolean get() = contactless

/** The reader has a card slot, and with it the magnetic stripe reader of the same head. */
internal val ReaderCapabilities.hasMagstripe: Boolean get() = contact
