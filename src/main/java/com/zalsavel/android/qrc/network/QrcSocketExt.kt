/*
 * Converts socket text into SocketEventIn and SocketEventOut into JSON with org.json. Incoming
 * messages are classified first by action, then by status, and most statuses count only when
 * respondingTo names the request they answer; anything unmatched yields null.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.qrc.util.getStringOrNull
import org.json.JSONObject

private const val KEY_ACTION = "action"
private const val KEY_MESSAGE = "message"
private const val KEY_PAYLOAD = "payload"
private const val KEY_STATUS = "status"
private const val KEY_RESPONDING_TO = "respondingTo"
private const val KEY_CODE = "code"
private const val KEY_ACK_URL = "ack_url"
private const val KEY_SESSION_UUID = "qrcSessionUuid"

private const val ACTION_STATE_CHANGE = "STATE_CHANGE"
private const val ACTION_PING = "PING"
private const val ACTION_SUBSCRIBE = "SUBSCRIBE"
private const val STATUS_OK = "OK"
private const val STATUS_COMPLETED = "COMPLETED"
private const val STATUS_ERROR = "ERROR"
private const val STATUS_SCANNED = "SCANNED"
private const val STATUS_PROCESSED = "PROCESSED"
private const val STATUS_CANCELLED = "CANCELLED"
private const val STATUS_FAILED = "FAILED"
private const val STATUS_CONFIRMED = "CONFIRMED"
private const val STATUS_TIMEOUT = "TIMED_OUT"
private const val ACTION_PONG = "PONG"

/** Parses a socket message; returns null when the message is not recognised. */
@Throws
fun String.toEventIn(): SocketEventIn? {
  // Text that is not a JSON object makes this constructor throw JSONException to the caller.
  val json = JSONObject(this)
  // A ping is recognised by action alone, before status is read, so {"action":"PING"} yields Ping
  // whatever else it holds.
  if (json.getStringOrNull(KEY_ACTION) == ACTION_PING)
    return SocketEventIn.Ping

  val respondingTo = json.getStringOrNull(KEY_RESPONDING_TO)
  val status = json.getStringOrNull(KEY_STATUS)
  return when (status) {
    // Status checks tied to respondingTo give null when it differs, e.g. SCANNED answering
    // SUBSCRIBE; optString gives an empty message when payload lacks one, and null comes only when
    // payload is absent.
    STATUS_CANCELLED -> if (respondingTo == ACTION_STATE_CHANGE) SocketEventIn.Error(
      QrcSocket.ErrorType.Cancelled,
      json.optJSONObject(KEY_PAYLOAD)?.optString(KEY_MESSAGE)
    ) else null
    // getJSONObject and getString throw JSONException if payload or ack_url is missing instead of
    // returning null.
    STATUS_COMPLETED -> if (respondingTo == ACTION_STATE_CHANGE) SocketEventIn.Completed(
      json.getJSONObject(KEY_PAYLOAD).getString(KEY_ACK_URL)
    ) else null
    // ERROR, TIMED_OUT and FAILED are accepted whatever respondingTo says; a missing payload or
    // code throws here.
    STATUS_ERROR -> SocketEventIn.Error(
      json.getJSONObject(KEY_PAYLOAD).getInt(KEY_CODE).toErrorType(),
      json.optJSONObject(KEY_PAYLOAD)?.optString(KEY_MESSAGE)
    )
    STATUS_OK -> if (respondingTo == ACTION_SUBSCRIBE) SocketEventIn.Subscribed(
      json.getJSONObject(KEY_PAYLOAD).getString(KEY_SESSION_UUID)
    ) else null
    STATUS_SCANNED -> if (respondingTo == ACTION_STATE_CHANGE) SocketEventIn.Scanned else null
    STATUS_PROCESSED -> if (respondingTo == ACTION_STATE_CHANGE) SocketEventIn.Processed else null
    // CONFIRMED is reported as Scanned, the same as SCANNED.
    STATUS_CONFIRMED -> if (respondingTo == ACTION_STATE_CHANGE) SocketEventIn.Scanned else null
    STATUS_TIMEOUT -> SocketEventIn.Error(
      type = QrcSocket.ErrorType.Timeout,
      json.optJSONObject(KEY_PAYLOAD)?.optString(KEY_MESSAGE)
    )
    STATUS_FAILED -> SocketEventIn.Error(
      type = QrcSocket.ErrorType.Failed,
      json.optJSONObject(KEY_PAYLOAD)?.optString(KEY_MESSAGE)
    )
    else -> null
  }
}

@Throws
fun SocketEventOut.toJSONObject(): JSONObject =
  when (this) {
    is SocketEventOut.Pong -> JSONObject().apply {
      put(KEY_ACTION, ACTION_PONG)
      put(KEY_RESPONDING_TO, ACTION_PING)
    }
    is SocketEventOut.Subscribe -> {
      val payload = JSONObject().apply {
        put(KEY_SESSION_UUID, qrcSessionUuid)
      }
      JSONObject().apply {
        put(KEY_ACTION, ACTION_SUBSCRIBE)
        put(KEY_PAYLOAD, payload)
      }
    }
  }

/**
 * Three codes map to named types; any other, e.g. 404, becomes Unknown(404).
 */
private fun Int.toErrorType() =
  when (this) {
    1011 -> QrcSocket.ErrorType.CaptureIssue
    1012 -> QrcSocket.ErrorType.IllegalState
    500 -> QrcSocket.ErrorType.FailedToHandle
    else -> QrcSocket.ErrorType.Unknown(this)
  }
