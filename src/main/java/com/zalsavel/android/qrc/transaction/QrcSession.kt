package com.zalsavel.android.qrc.transaction

/**
 * A payment session: [payload] goes into the QR code, [ack] is the URL the completed payment is
 * read from, [wssUrl] the socket that reports the session's progress.
 */
class QrcSession(val id: String, val payload: String, val amount: Long, val ack: String, val wssUrl: String)
