/*
 * Declares the public states and actions of the activation manager and wires the internal manager
 * for one QR-code payment type. The public manager is driven by action calls and shows its
 * progress in a MutableState. The internal manager is built from the type's feature name, the
 * signed-in user's configuration, storage, location and a factory of QrcService instances.
 */
package com.zalsavel.android.qrc.activation

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.create
import com.zalsavel.android.qrc.storage.ActivationStorage
import com.zalsavel.payments.android.core.LocationInfo
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** Turns the merchant's QR-code payments on: activation with the service, then on or off. */
interface QrcActivationManager {
    val state: MutableState<State>

    fun action(action: Action)

    sealed class State {
        object Unknown : State()
        object FeatureNotEnabled : State()
        object NotActivated : State()
        class ActivationFailed(val reason: QrcActivationFailureReason) : State()
        object Activating : State()
        class Activated(val enabled: Boolean) : State()
    }

    sealed class Action {
        /** [id] identifies the activation requests. */
        class Activate(val id: UUID) : Action()
        class SetEnabled(val enabled: Boolean) : Action()
    }

    companion object {
        internal fun create(internalApi: QrcActivationManagerInternal, eventsLoop: EventsLoop): QrcActivationManager =
            QrcActivationManagerImpl(internalApi, eventsLoop)
    }
}

sealed class QrcActivationFailureReason {
    object BackendError : QrcActivationFailureReason()
    object FeatureNotEnabled : QrcActivationFailureReason()
    object LocationFetchFailed : QrcActivationFailureReason()
    object NetworkError : QrcActivationFailureReason()
    object TechnicalError : QrcActivationFailureReason()

    /**
     * Gives the simple class name, for example "NetworkError", which activation analytics sends as
     * the failure reason.
     */
    override fun toString(): String = javaClass.simpleName
}

/** The user feature and organisation setting that enable QR-code payments of [type]. */
internal fun QrcPaymentType.featureName() = "${name.uppercase()}_QRC_INSTORE"

internal fun QrcActivationManagerInternal.Companion.create(
    type: QrcPaymentType,
    auth: TorlatroAuth,
    storage: ActivationStorage,
    okHttpClient: OkHttpClient,
    locationInfo: LocationInfo,
    eventsLoop: EventsLoop,
    log: Log
): QrcActivationManagerInternal {
    // For PayPal this is "PAYPAL_QRC_INSTORE". The same name is checked as a user feature and as a
    // setting with the "checkout" key.
    val feature = type.featureName()
    // While nobody is signed in the user config is null, and both feature checks then answer
    // false.
    return QrcActivationManagerInternalImpl(
        provideService = { id: UUID, timeoutSeconds: Long? ->
            val client = timeoutSeconds?.let {
                // A timeout gives a derived client with that read timeout in seconds and the base
                // client's other setup. A null timeout keeps the base client.
                okHttpClient.newBuilder().readTimeout(it, TimeUnit.SECONDS).build()
            } ?: okHttpClient
            QrcService.create(type, id, client, log)
        },
        storage = storage,
        locationInfo = locationInfo,
        userConfig = auth.userConfigState,
        hasFeatureSettings = { it?.hasFeature(feature) == true },
        isFeatureCheckoutEnabled = { it?.isEnabled(feature, "checkout") == true },
        featureQrcInstore = feature,
        eventsLoop = eventsLoop,
        log = log
    )
}
