package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.network.QrcCreateInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcGetInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcSocket
import java.util.UUID

/**
 * Internal state machine of a QR code transaction, driven by actions.
 */
interface QrcTransactionInternal {
    val info: QrcTransactionInfo
    val state: com.zalsavel.android.commons.state.State<State>
    val publicApi: QrcTransaction

    fun action(action: Action)

    /**
     * The name is used only by toString, for example "HasSocket.Connecting".
     */
    sealed class State(
        private val name: String
    ) {
        object Initial : State("Initial")

        object FetchingUrl : State("FetchingUrl")

        // States that hold both the socket and the session it serves. Every state from connecting
        // to processed falls under it.
        sealed class HasSocket(
            val session: QrcSession,
            val socket: QrcSocket,
            name: String
        ) : State("HasSocket.$name") {
            class Connecting(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Connecting")

            class Subscribing(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Subscribing")

            class Subscribed(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Subscribed")

            class Scanned(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Scanned")

            class Processed(session: QrcSession, socket: QrcSocket) :
                HasSocket(session, socket, "Processed")
        }

        // No socket is carried from here on. Only the ack and the session are kept.
        class FetchingResult(
            val ack: String,
            val session: QrcSession
        ) : State("FetchingResult")

        class Completed(val id: UUID, val payment: QrcPayment) : State("Completed")

        class Failed(val id: UUID, val reason: QrcTransactionFailureReason) : State("Failed")

        override fun toString(): String = name
    }

    sealed class Action(private val name: String) {
        object Cancel : Action("Cancel")
        object Start : Action("Start")
        object NotAuthenticated : Action("NotAuthenticated")

        /**
         * Names nest like the state names, for example "CreateSessionRequest.Result(X)", where X
         * is the result's simple class name.
         */
        sealed class CreateSessionRequest(name: String) : Action("CreateSessionRequest.$name") {
            object Error : CreateSessionRequest("Error")
            object LocationFetchFail : CreateSessionRequest("LocationFetchFail")
            class Result(
                val result: QrcCreateInStoreSessionResult
            ) : CreateSessionRequest("Result(${result::class.java.simpleName})")
        }

        sealed class SocketStateChanged(name: String) : Action("SocketStateChanged.$name") {
            object Ready : SocketStateChanged("Ready")
            object Closed : SocketStateChanged("Closed")
            /**
             * The name embeds the event's own toString, so logs show its contents.
             */
            class Event(val event: QrcSocket.EventIn) : SocketStateChanged("Event($event)")
        }

        sealed class GetInStoreSessionResultRequest(name: String) :
            Action("GetInStoreSessionResultRequest.$name") {
            object Error : GetInStoreSessionResultRequest("Error")
            class Result(
                val result: QrcGetInStoreSessionResult
            ) : GetInStoreSessionResultRequest("Result(${result::class.java.simpleName})")
        }

        override fun toString(): String {
            return name
        }
    }

    /**
     * Empty companion, so factory functions can be declared as extensions on it.
     */
    companion object
}
