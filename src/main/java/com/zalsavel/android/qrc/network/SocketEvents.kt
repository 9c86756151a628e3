package com.zalsavel.android.qrc.network

/** A message from the QR-code payment socket, as parsed by toEventIn. */
sealed class SocketEventIn {
    /** Keep-alive; answered with [SocketEventOut.Pong]. */
    object Ping : SocketEventIn()
    class Subscribed(val qrcSessionUuid: String) : SocketEventIn()
    object Scanned : SocketEventIn()
    object Processed : SocketEventIn()
    /** [ack] is the URL the completed payment is read from. */
    class Completed(val ack: String) : SocketEventIn()
    class Error(val type: QrcSocket.ErrorType, val message: String? = null) : SocketEventIn()
}

/** A message to the socket, written by toJSONObject. */
sealed class SocketEventOut {
    object Pong : SocketEventOut()
    class Subscribe(val qrcSessionUuid: String) : SocketEventOut()
}
