package com.zalsavel.android.qrc.network

import okhttp3.WebSocket

interface QrcSocket {

  /**
   * toString returns only the given name, so log output never includes a Start url or a Send
   * event.
   */
  sealed class Action(private val name: String) {
    override fun toString(): String = name

    /**
     * Names gain an "Internal." prefix, e.g. OnOpened prints as "Internal.OnOpened".
     */
    sealed class Internal(name: String) : Action("Internal.$name") {
      object OnOpened : Internal("OnOpened")
      object OnClosed : Internal("OnClosed")
      class OnMessage(val event: EventIn) : Internal("OnMessage($event)")

      class OnMessageDone(val event: EventIn) : Internal("OnMessageDone($event)")
    }

    class Start(val url: String) : Action("Start")
    object Stop : Action("Stop")
    class Send(val event: EventOut) : Action("Send")
  }

  sealed class EventIn(private val name: String) {
    override fun toString(): String = name

    class Subscribed(val qrcSessionUuid: String) : EventIn("Subscribed")
    object Scanned : EventIn("Scanned")
    object Processed : EventIn("Processed")
    class Completed(val ack: String) : EventIn("Completed")
    /**
     * Prints its type, e.g. "Error Timeout"; the message is left out.
     */
    class Error(val type: ErrorType, val message: String? = null) : EventIn("Error $type")
  }

  sealed class ErrorType(private val name: String) {
    override fun toString(): String = name

    /**
     * Keeps the raw code in the name, e.g. 42 prints as "Unknown(42)".
     */
    class Unknown(code: Int) : ErrorType("Unknown($code)")

    object CaptureIssue : ErrorType("CaptureIssue")
    object IllegalState : ErrorType("IllegalState")
    object FailedToHandle : ErrorType("FailedToHandle")
    object Timeout : ErrorType("Timeout")
    object Cancelled : ErrorType("Cancelled")
    object Failed : ErrorType("Failed")
  }

  sealed class EventOut(private val name: String) {
    override fun toString(): String = name

    class Subscribe(val qrcSessionUuid: String) : EventOut("Subscribe")
  }

  sealed class State(private val name: String) {

    /**
     * Implemented by every state that holds a socket; Initial and Closed hold none.
     */
    sealed interface HasSocket {
      val socket: WebSocket
    }

    object Initial : State("Initial")
    class Opening(override val socket: WebSocket) : State("Opening"), HasSocket
    class Ready(override val socket: WebSocket) : State("Ready"), HasSocket
    class Event(val event: EventIn, override val socket: WebSocket) : State("Event"), HasSocket
    object Closed : State("Closed")

    override fun toString(): String = name
  }

  val state: com.zalsavel.android.commons.state.State<State>

  fun action(action: Action)

  companion object
}
