/*
 * Bundles one card reader's identity, capabilities and software details; data class equality
 * compares every property.
 */
package com.zalsavel.payments.android.readers.core

data class CardReaderInfo(
    val model: ReaderModel,
    val name: String,
    val color: ReaderColor,
    val serial: String,
    val capabilities: ReaderCapabilities,
    val software: ReaderSoftwareInfo
)
