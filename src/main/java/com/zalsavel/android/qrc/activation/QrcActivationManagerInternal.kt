package com.zalsavel.android.qrc.activation

import com.zalsavel.android.qrc.network.QrcActivateOrganizationResult
import com.zalsavel.android.qrc.network.QrcCheckActivationResult
import java.util.UUID

/**
 * Interface for managing our internal implementation of the QRC activation flow
 */
interface QrcActivationManagerInternal {

    val publicApi : QrcActivationManager

    /**
     * A [State] describes current state of our component at any moment.
     */
    sealed class State(private val toString: String) {
        /**
         * Each state prints the label passed to its constructor, so logs show e.g.
         * "CheckingActivation(2)" instead of a class name and hash. orgId, id and ack never appear
         * in the text.
         */
        override fun toString() = toString

        /**
         * Object represents that we have not yet received authentication state updates
         */
        object Initial: State("Initial")

        /**
         * Object represents that component has been started but we don't know whether user is authenticated or not yet
         */
        object Starting: State("Starting")

        /**
         * Object represents that user is not authenticated (no authentication token)
         */
        object NotAuthenticated: State("NotAuthenticated")

        /**
         * User is authenticated but QRC activation is not enabled for authenticated user.
         */
        class FeatureNotEnabled(val orgId: String): State("FeatureNotEnabled")

        /**
         * User is authenticated and QRC activation is enabled but user has not yet activated QRC.
         */
        class NotActivated(val orgId: String): State("NotActivated")

        /**
         * User initiated QRC activation but activation failed for some reason
         *
         * @property reason - the reason why activation failed
         */
        class ActivationFailed(val orgId: String, val reason: QrcActivationFailureReason): State("ActivationFailed($reason)")

        /**
         * User has initiated QRC activation and activation is currently in progress
         */
        class Activating(val id: UUID, val orgId: String): State("Activating")

        /**
         * After activation is acknowledged by the server the activation status
         * is checked to make sure that activation is still in effect.
         *
         * @property attempt - a sequence number of activation status check
         */
        class CheckingActivation(val id: UUID, val orgId: String, val ack: String, val attempt: Int): State("CheckingActivation($attempt)")

        /**
         * QRC is activated.
         * @property enabled - *true* if QRC processing is enabled, *false* otherwise
         */
        class Activated(val orgId: String, val enabled: Boolean): State("Activated($enabled)")
    }

    /**
     * An [Action] reflects events from outside or initiated by component internals
     */
    sealed class Action(private val toString: String) {
        /**
         * Labels are fixed per subclass. SetEnabled prints "setEnabled(true)" with a lowercase s,
         * so match log text exactly as written.
         */
        override fun toString() = toString

        // messages from the application

        /**
         * Start component's operation
         */
        object Start: Action("Start")

        /**
         * Stop component from operating
         */
        object Stop: Action("Stop")

        /**
         * Initiate immediate QRC activation
         */
        class Activate(val id: UUID): Action("Activate")

        /**
         * Enable or disable QRC processing.
         * @property enabled - *true* if processing is to be enabled, *false* otherwise
         */
        class SetEnabled(val enabled: Boolean): Action("setEnabled($enabled)")

        // internal messages

        /**
         * No authentication token is available
         */
        object NotAuthenticated: Action("NotAuthenticated")

        /**
         * QRC activation is not enabled for currently logged in user
         * @property orgId - active user's organization ID
         */
        class FeatureNotEnabled(val orgId: String): Action("FeatureNotEnabled")

        /**
         * Current user has QRC processing enabled but it has not been yet activated
         * @property orgId - the logged in user's organization ID
         */
        class NotActivated(val orgId: String): Action("NotActivated")

        /**
         * Current user has QRC processing enabled and it has been activated
         * @property orgId - the logged in user's organization ID
         */
        class Activated(val orgId: String): Action("Activated")

        /**
         * Subclass labels get the "ActivateRequest." prefix, e.g.
         * "ActivateRequest.LocationFetchFail". Result prints only the simple class name of the
         * network result, not its contents.
         */
        sealed class ActivateRequest(toString: String): Action("ActivateRequest.$toString") {
            /**
             * Device location can't be fetched for some reason
             */
            object LocationFetchFail : ActivateRequest("LocationFetchFail")

            /**
             * Result of the QRC activation request
             */
            class Result(val result: QrcActivateOrganizationResult): ActivateRequest("Result(${result::class.java.simpleName})")

            /**
             * Any error during QRC activation request
             */
            object Error : ActivateRequest("Error")
        }

        /**
         * Same labelling scheme with the "CheckingActivationRequest." prefix, e.g.
         * "CheckingActivationRequest.Error".
         */
        sealed class CheckingActivationRequest(toString: String): Action("CheckingActivationRequest.$toString") {

            /**
             * Activation status result received from server
             */
            class Result(val result: QrcCheckActivationResult): CheckingActivationRequest("Result(${result::class.java.simpleName})")

            /**
             * Any error during checking activation status
             */
            object Error: CheckingActivationRequest("Error")
        }
    }

    /**
     * Read-only view of the current state. Observers see every State above, including the ones the
     * public API folds into Unknown or Activating.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Single entry point for both application messages and the internal messages listed above.
     */
    fun action(action: Action)

    companion object
}
