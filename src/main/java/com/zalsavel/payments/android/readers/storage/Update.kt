package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

/**
 * A software update the backend sent for a reader: its commands, the conversation context to
 * report back with, and the hash that names the update.
 */
class Update(val context: String, val commands: List<ParametrisedCommand>, val hash: String)
