/*
 * Runs activation of in-store QR code payments for an organization as a state machine. Callers and
 * callbacks post actions through action(), which reduces them on the events loop with one reduce
 * overload per current state. The state is built with onMutate as its callback, and onMutate
 * starts side effects from each old and new state pair. It subscribes to user config when leaving
 * Initial and unsubscribes on return, sends the activation request on entering Activating, and
 * polls for each new CheckingActivation attempt. Results from the observer and the network come
 * back only as further actions, so every transition goes through the same reduce path.
 */
package com.zalsavel.android.qrc.activation

import com.zalsavel.android.auth.model.OrganizationSettings
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.model.QrcCoordinates
import com.zalsavel.android.qrc.network.QrcActivateOrganizationResult
import com.zalsavel.android.qrc.network.QrcCheckActivationResult
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.payments.android.core.LocationInfo
import java.util.UUID

/**
 * provideService builds a QrcService for an id and an optional Long: null for the activation
 * request, 90 for each check. stateFactory receives the callback taking old and new state, and by
 * default creates a MutableState that starts at Initial.
 */
@Suppress("LongParameterList")
class QrcActivationManagerInternalImpl(
    private val provideService: (UUID, Long?) -> QrcService,
    private val storage: ActivationStorage,
    private val locationInfo: LocationInfo,
    private val userConfig: com.zalsavel.android.commons.state.State<UserConfig>,
    private val hasFeatureSettings: (OrganizationSettings?) -> Boolean,
    private val isFeatureCheckoutEnabled: (OrganizationSettings?) -> Boolean,
    private val featureQrcInstore: String,
    private val eventsLoop: EventsLoop,
    log: Log,
    stateFactory: ((QrcActivationManagerInternal.State, QrcActivationManagerInternal.State) -> Unit) -> MutableState<QrcActivationManagerInternal.State> = {
        MutableState.create(QrcActivationManagerInternal.State.Initial, it)
    }
) : QrcActivationManagerInternal {
    internal val logger = log.get("QrcActivationManager")
    // ::onMutate is passed to the factory, so the network calls and observer registration below
    // happen only if the state calls it on changes.
    override val state: MutableState<QrcActivationManagerInternal.State> = stateFactory(::onMutate)
    // The public facade wraps this manager together with the same events loop used to serialize
    // state updates.
    override val publicApi: QrcActivationManager = QrcActivationManager.create(this, eventsLoop)

    // Turns each user config emission into exactly one of four actions. The reducer for the
    // current state decides whether that action changes anything.
    private val userConfigObserver = object : StateObserver<UserConfig> {
        override fun onNext(config: UserConfig?) {
            val organizationUUID = config?.userInfo?.organizationUUID
            val hasFeature = hasFeatureSettings(config?.userInfo?.organizationSettings)
            val checkoutEnabled = isFeatureCheckoutEnabled(config?.userInfo?.organizationSettings)

            // These checks run in order, so a missing config, a missing organization UUID or
            // settings without the feature all give NotAuthenticated before the feature list is
            // looked at.
            if (config == null || organizationUUID == null || !hasFeature) {
                action(QrcActivationManagerInternal.Action.NotAuthenticated)
            } else if (!config.userInfo.features.contains(featureQrcInstore)) {
                action(QrcActivationManagerInternal.Action.FeatureNotEnabled(organizationUUID))
            } else if (checkoutEnabled) {
                action(QrcActivationManagerInternal.Action.Activated(organizationUUID))
            } else {
                action(QrcActivationManagerInternal.Action.NotActivated(organizationUUID))
            }
        }
    }

    // Sends one activation request for the given id using the device's last known coordinates.
    private fun onActivate(id: UUID) {
        val location = locationInfo.lastKnown?.let {
            QrcCoordinates(it.latitude, it.longitude)
        }

        // With no known location no request is sent. The reducer turns LocationFetchFail into
        // ActivationFailed with LocationFetchFailed.
        if (location == null) {
            action(QrcActivationManagerInternal.Action.ActivateRequest.LocationFetchFail)
            return
        }

        // The result callback posts an action instead of changing state directly, so it is reduced
        // on the events loop like any other input.
        provideService(id, null).activateOrganization(location) {
            if (it is Success) {
                action(QrcActivationManagerInternal.Action.ActivateRequest.Result(it.value))
            }
            // Every failure maps to the same Error action, and the Activating reducer records it
            // as NetworkError.
            if (it is Failure) {
                it.error
                action(QrcActivationManagerInternal.Action.ActivateRequest.Error)
            }
        }
    }

    // Sends one activation check using the ack token from the activation response. Each new
    // CheckingActivation attempt calls this once.
    private fun onCheckActivation(id: UUID, ack: String) {
        provideService(id, 90L).checkActivation(ack) {
            if (it is Success) {
                action(QrcActivationManagerInternal.Action.CheckingActivationRequest.Result(it.value))
            }
            // Any failure ends polling, because the CheckingActivation reducer maps this Error to
            // ActivationFailed with NetworkError.
            if (it is Failure) {
                it.error
                action(QrcActivationManagerInternal.Action.CheckingActivationRequest.Error)
            }
        }
    }

    // Runs after each state change with the previous and new state. Each side effect is keyed to a
    // transition rather than to a state, so staying in a state does not repeat it.
    internal fun onMutate(old: QrcActivationManagerInternal.State, state: QrcActivationManagerInternal.State) {
        // Leaving Initial for any state subscribes once. The observer is delivered on the events
        // loop, so its actions queue with the rest.
        if (old is QrcActivationManagerInternal.State.Initial && state !is QrcActivationManagerInternal.State.Initial) {
            userConfig.addObserver(userConfigObserver, eventsLoop)
        }

        // Only Stop leads back to Initial, and at that point the subscription is dropped.
        if (old !is QrcActivationManagerInternal.State.Initial && state is QrcActivationManagerInternal.State.Initial) {
            userConfig.removeObserver(userConfigObserver)
        }

        // No reducer returns Activating while already in Activating, so each entry sends exactly
        // one activation request.
        if (old !is QrcActivationManagerInternal.State.Activating && state is QrcActivationManagerInternal.State.Activating) {
            onActivate(state.id)
        }

        // A poll is sent on entering CheckingActivation and whenever attempt grows. Example:
        // attempt 0 polls, a Retry yields attempt 1, and that change polls again.
        if (state is QrcActivationManagerInternal.State.CheckingActivation && (old !is QrcActivationManagerInternal.State.CheckingActivation || old.attempt < state.attempt)) {
            onCheckActivation(state.id, state.ack)
        }
    }

    // Dispatches on the runtime type of the current state to the matching overload. Each overload
    // returns the current state for actions it does not handle, so those actions are ignored.
    private fun reduce(current: QrcActivationManagerInternal.State, action: QrcActivationManagerInternal.Action) = when (current) {
        is QrcActivationManagerInternal.State.Initial -> reduce(current, action)
        is QrcActivationManagerInternal.State.Starting -> reduce(current, action)
        is QrcActivationManagerInternal.State.NotAuthenticated -> reduce(current, action)
        is QrcActivationManagerInternal.State.FeatureNotEnabled -> reduce(current, action)
        is QrcActivationManagerInternal.State.NotActivated -> reduce(current, action)
        is QrcActivationManagerInternal.State.Activating -> reduce(current, action)
        is QrcActivationManagerInternal.State.ActivationFailed -> reduce(current, action)
        is QrcActivationManagerInternal.State.CheckingActivation -> reduce(current, action)
        is QrcActivationManagerInternal.State.Activated -> reduce(current, action)
    }

    // Posting to the events loop makes reductions run one at a time in posting order, including
    // actions posted from network callbacks. Each transition is logged at debug level.
    override fun action(action: QrcActivationManagerInternal.Action) {
        eventsLoop.post {
            state.update {
                reduce(it, action).also { newState ->
                    logger.d("State: $it -> $newState Action: $action")
                }
            }
        }
    }

    // Initial reacts only to Start. Observer and network actions that arrive before Start are
    // dropped.
    private fun reduce(current: QrcActivationManagerInternal.State.Initial, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Start -> QrcActivationManagerInternal.State.Starting
        else -> current
    }

    // Starting waits for the first classification from the user config observer. Activated reads
    // the stored enabled flag for that organization.
    private fun reduce(current: QrcActivationManagerInternal.State.Starting, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
        is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
        is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(action.orgId)
        is QrcActivationManagerInternal.Action.NotActivated -> QrcActivationManagerInternal.State.NotActivated(action.orgId)
        is QrcActivationManagerInternal.Action.Activated -> QrcActivationManagerInternal.State.Activated(action.orgId, storage.isEnabled(action.orgId))
        else -> current
    }

    // A repeated NotAuthenticated returns the same state, and Activate is ignored because no
    // organization is known here.
    private fun reduce(current: QrcActivationManagerInternal.State.NotAuthenticated, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
        is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(action.orgId)
        is QrcActivationManagerInternal.Action.NotActivated -> QrcActivationManagerInternal.State.NotActivated(action.orgId)
        is QrcActivationManagerInternal.Action.Activated -> QrcActivationManagerInternal.State.Activated(action.orgId, storage.isEnabled(action.orgId))
        else -> current
    }

    // Only the feature and activation outcomes move this state. Activate and request results are
    // ignored.
    private fun reduce(current: QrcActivationManagerInternal.State.FeatureNotEnabled, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
        is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
        is QrcActivationManagerInternal.Action.NotActivated -> QrcActivationManagerInternal.State.NotActivated(action.orgId)
        is QrcActivationManagerInternal.Action.Activated -> QrcActivationManagerInternal.State.Activated(action.orgId, storage.isEnabled(action.orgId))
        else -> current
    }

    // Activate moves to Activating with the action's id and the organization already held, and
    // onMutate then sends the request.
    private fun reduce(current: QrcActivationManagerInternal.State.NotActivated, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
        is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
        is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(action.orgId)
        is QrcActivationManagerInternal.Action.Activated -> QrcActivationManagerInternal.State.Activated(action.orgId, storage.isEnabled(action.orgId))
        is QrcActivationManagerInternal.Action.Activate -> QrcActivationManagerInternal.State.Activating(action.id, current.orgId)
        else -> current
    }

    // Maps the activation response. Only Activating leads on to polling, which starts at attempt 0
    // with the returned ack. A NotActivated action from the observer is ignored while the request
    // is pending.
    private fun reduce(current: QrcActivationManagerInternal.State.Activating, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
        is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
        is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(action.orgId)
        is QrcActivationManagerInternal.Action.Activated -> QrcActivationManagerInternal.State.Activated(action.orgId, storage.isEnabled(action.orgId))
        is QrcActivationManagerInternal.Action.ActivateRequest.Error -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.NetworkError)
        is QrcActivationManagerInternal.Action.ActivateRequest.Result -> when (action.result) {
            is QrcActivateOrganizationResult.Activating -> QrcActivationManagerInternal.State.CheckingActivation(current.id, current.orgId, action.result.ack, 0)
            is QrcActivateOrganizationResult.FeatureNotEnabled -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.FeatureNotEnabled)
            is QrcActivateOrganizationResult.InvalidInputFormat -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.TechnicalError)
            is QrcActivateOrganizationResult.SellerDataError -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.TechnicalError)
            is QrcActivateOrganizationResult.BackendError -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.BackendError)
        }
        is QrcActivationManagerInternal.Action.ActivateRequest.LocationFetchFail -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.LocationFetchFailed)
        else -> current
    }

    // Activate here retries from scratch with a fresh Activating, reusing the failed organization.
    private fun reduce(current: QrcActivationManagerInternal.State.ActivationFailed, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
        is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
        is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(action.orgId)
        is QrcActivationManagerInternal.Action.Activated -> QrcActivationManagerInternal.State.Activated(action.orgId, storage.isEnabled(action.orgId))
        is QrcActivationManagerInternal.Action.Activate -> QrcActivationManagerInternal.State.Activating(action.id, current.orgId)
        else -> current
    }

    // Maps each check response. Only Retry keeps polling, and Activated reads the stored enabled
    // flag just as the observer path does.
    private fun reduce(current: QrcActivationManagerInternal.State.CheckingActivation, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
        is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
        is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(action.orgId)
        is QrcActivationManagerInternal.Action.Activated -> QrcActivationManagerInternal.State.Activated(action.orgId, storage.isEnabled(action.orgId))
        is QrcActivationManagerInternal.Action.CheckingActivationRequest.Error -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.NetworkError)
        is QrcActivationManagerInternal.Action.CheckingActivationRequest.Result -> when (action.result) {
            is QrcCheckActivationResult.Activated -> QrcActivationManagerInternal.State.Activated(current.orgId, storage.isEnabled(current.orgId))
            is QrcCheckActivationResult.FeatureNotEnabled -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.FeatureNotEnabled)
            is QrcCheckActivationResult.Retry -> if (current.attempt > 20) {
                // After attempt 21 the state returns to NotActivated instead of failing. Polls run
                // for attempts 0 through 21, which is 22 checks. This code adds no delay between
                // them.
                QrcActivationManagerInternal.State.NotActivated(current.orgId)
            } else {
                // The same id and ack are carried forward, and the larger attempt makes onMutate
                // send the next check.
                QrcActivationManagerInternal.State.CheckingActivation(current.id, current.orgId, current.ack, current.attempt + 1)
            }
            is QrcCheckActivationResult.NotFound -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.TechnicalError)
            is QrcCheckActivationResult.SellerDataError -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.TechnicalError)
            is QrcCheckActivationResult.BackendError -> QrcActivationManagerInternal.State.ActivationFailed(current.orgId, QrcActivationFailureReason.BackendError)
        }
        else -> current
    }

    // SetEnabled persists the flag and uses storage's return value as the flag held in the new
    // Activated state. Activate is ignored here.
    private fun reduce(current: QrcActivationManagerInternal.State.Activated, action: QrcActivationManagerInternal.Action): QrcActivationManagerInternal.State = when (action) {
        is QrcActivationManagerInternal.Action.Stop -> QrcActivationManagerInternal.State.Initial
        is QrcActivationManagerInternal.Action.NotAuthenticated -> QrcActivationManagerInternal.State.NotAuthenticated
        is QrcActivationManagerInternal.Action.FeatureNotEnabled -> QrcActivationManagerInternal.State.FeatureNotEnabled(action.orgId)
        is QrcActivationManagerInternal.Action.NotActivated -> QrcActivationManagerInternal.State.NotActivated(action.orgId)
        is QrcActivationManagerInternal.Action.SetEnabled -> QrcActivationManagerInternal.State.Activated(current.orgId, storage.setEnabled(current.orgId, action.enabled))
        else -> current
    }
}
