/*
 * View model for the Venmo activation screen. It delegates the whole QrcActivationViewModel
 * interface to a QrcActivationViewModelBase and adds only cleanup when the view model is cleared.
 * Factory builds the base with a fresh UUID and with collaborators fetched from
 * TorlatroGlobalContext. Each lookup is keyed by the collaborator's type plus the Venmo payment
 * type tag.
 */
package com.zalsavel.android.qrc.venmo.ui.activation

import com.zalsavel.android.qrc.model.QrcPaymentType
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.qrc.activation.QrcActivationManager
import com.zalsavel.android.qrc.analytics.ActivationAnalyticsReporter
import com.zalsavel.android.qrc.ui.activation.QrcActivationViewModel
import com.zalsavel.android.qrc.ui.activation.QrcActivationViewModelBase
import com.zalsavel.android.qrc.util.UUIDFactory
import com.zalsavel.android.qrc.venmo.activation.VenmoQrcInfoProvider
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext

class VenmoQrcActivationViewModel(private val delegate: QrcActivationViewModelBase) : ViewModel(),
    QrcActivationViewModel by delegate {

    /**
     * Runs when the owning store is cleared, so the delegate's onDispose is tied to the activity
     * finishing.
     */
    override fun onCleared() {
        super.onCleared()
        onDispose()
    }

    class Factory : ViewModelProvider.Factory {
        /**
         * modelClass is not checked; this always builds a VenmoQrcActivationViewModel and casts it
         * to T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // One UUID per created view model, used both as the base's id and in the reporter
            // lookup.
            val uuid = UUIDFactory.createUUID1()
            // Although lazy, these are read right away as constructor arguments below, so all
            // three lookups run inside create.
            val activationManager: QrcActivationManager by lazy {
                TorlatroGlobalContext[KeyTag(QrcActivationManager::class.java, tag), null]
            }
            val infoProvider: VenmoQrcInfoProvider by lazy {
                TorlatroGlobalContext[KeyTag(VenmoQrcInfoProvider::class.java, tag), null]
            }
            val activationReporter: ActivationAnalyticsReporter by lazy {
                // Unlike the other two lookups, which pass null, this one passes a producer of a
                // list holding the UUID.
                TorlatroGlobalContext[
                        KeyTag(ActivationAnalyticsReporter::class.java, tag),
                        { listOf(uuid) }
                ]
            }

            return VenmoQrcActivationViewModel(
                QrcActivationViewModelBase(
                    id = uuid,
                    activationReporter = activationReporter,
                    activationManager = activationManager,
                    infoProvider = infoProvider
                )
            ) as T
        }
    }
}

/** The payment type name the SDK context keys of this screen carry. */
private val tag = QrcPaymentType.Venmo.toString()
