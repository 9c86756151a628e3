package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate

/**
 * Configures each reader that reports NotConfigured: from storage when the stored configuration is
 * current, else through the backend conversation, running the command batches it sends on the
 * reader.
 */
interface ReaderConfigurator : ReaderStateManager {

    class ConfigurationContext(val sessionNumber: Long, val networkClient: NetworkClient)

    enum class Error {
        AuthRequired,
        NetworkError,
        BackendError,
        EmptyResponse,
        EmptyPayload,
        EmptyContext,
        InvalidConfiguration,
        UnsupportedConversation
    }

    sealed class Command : ReaderCommand {
        /**
         * message: shown on the reader while it is configured.
         */
        class Start(val message: String, val context: ConfigurationContext) : Command() {
            override fun toString() = "Start"
        }

        class SetFailed(val error: Error, val message: String) : Command() {
            override fun toString() = "SetFailed($error)"
        }

        class SetDone(val configuration: ReaderConfiguration) : Command() {
            override fun toString() = "SetDone"
        }

        /**
         * Commands the reader runs one by one; context is the backend's conversation context.
         */
        class Batch(val commands: List<ParametrisedCommand>, val context: String) : Command() {
            override fun toString() = "Batch(${commands.size})"
        }

        class BatchCommand(val command: ParametrisedCommand.Builder) : Command() {
            override fun toString() = "BatchCommand"
        }

        class BatchResult(val results: List<ByteArray>, val context: String) : Command() {
            override fun toString() = "BatchResult(${results.size})"
        }

        /**
         * Starts the configuration again after it failed.
         */
        object Restart : Command() {
            override fun toString() = "Restart"
        }

        class FinishCommunication(
            val namedCommands: Map<String, NamedCommand>,
            val softwareUpdate: ReaderSoftwareUpdate,
            val pinByPassSupport: PinByPassSupported
        ) : Command() {
            override fun toString() = "FinishCommunication(${namedCommands.keys})"
        }
    }

    /**
     * The reader states of a configuration session.
     */
    interface State : ReaderState.Configuring {
        val configurationContext: ConfigurationContext

        interface Started : State

        interface Batch : State {
            val commands: List<ParametrisedCommand>
            val results: List<ByteArray>
            val context: String
        }

        interface BatchResult : State {
            val results: List<ByteArray>
            val context: String
        }

        interface CommunicationFinished : State {
            val namedCommands: Map<String, NamedCommand>
            val softwareUpdate: ReaderSoftwareUpdate
            val pinByPassSupport: PinByPassSupported
        }

        interface Failed : State {
            val error: Error
        }
    }
}

/**
 * What the backend answers in a configuration conversation.
 */
class ConfigPayload(
    val commands: List<ParametrisedCommand>,
    val namedCommands: Map<String, NamedCommand>,
    val state: String,
    val context: String?,
    val softwareUpdate: ReaderSoftwareUpdate,
    val pinByPassSupport: PinByPassSupported
)

/**
 * Accepts a final configuration whose named command blocks all have names this reader knows and
 * that holds the CONFIGURATION block.
 */
internal class ConfigurationValidatorImpl(private val validCommandNames: Set<String>) : ConfigurationValidator {
    override fun isValid(payload: ConfigPayload): Boolean =
        payload.namedCommands.containsKey("CONFIGURATION") &&
            payload.namedCommands.keys.all { it in validCommandNames }
}
