/*
 * Backs the PayPal QR payment activation screen by forwarding the shared QrcActivationViewModel
 * behaviour to a QrcActivationViewModelBase delegate. It adds the PayPal carousel pages and
 * details text, drawn partly from a PayPalQrcInfoProvider. The nested Factory looks up the
 * activation manager, info provider and analytics reporter in TorlatroGlobalContext under keys
 * tagged with the PayPal payment type. It passes one generated id to both the delegate and the
 * reporter lookup. The delegate is disposed when this view model is cleared.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import com.zalsavel.android.qrc.model.QrcPaymentType
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.qrc.activation.QrcActivationManager
import com.zalsavel.android.qrc.analytics.ActivationAnalyticsReporter
import com.zalsavel.android.qrc.paypal.activation.PayPalQrcInfoProvider
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.ActivationPagerContent
import com.zalsavel.android.qrc.ui.activation.ActivationPagerItem
import com.zalsavel.android.qrc.ui.activation.QrcActivationViewModel
import com.zalsavel.android.qrc.ui.activation.QrcActivationViewModelBase
import com.zalsavel.android.qrc.util.UUIDFactory
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext

internal class PayPalQrcActivationViewModel(
    private val delegate: QrcActivationViewModelBase,
    private val infoProvider: PayPalQrcInfoProvider
) : ViewModel(), QrcActivationViewModel by delegate {

    /**
     * Rebuilt on every read as four pages in fixed order. The first and fourth texts come from the
     * info provider, while the second and third are fixed PayPal string resources.
     */
    val activationPagerContent: ActivationPagerContent
        get() = ActivationPagerContent(
            listOf(
                ActivationPagerItem(
                    textResource = infoProvider.activationCarouselText1,
                    drawableResource = R.drawable.paypal_qrc_activation_1
                ),
                ActivationPagerItem(
                    textResource = R.string.paypal_qrc_activation_carousel_text2,
                    drawableResource = R.drawable.paypal_qrc_activation_2
                ),
                ActivationPagerItem(
                    textResource = R.string.paypal_qrc_activation_carousel_text3,
                    drawableResource = R.drawable.paypal_qrc_activation_3
                ),
                ActivationPagerItem(
                    textResource = infoProvider.activationCarouselText4,
                    drawableResource = R.drawable.paypal_qrc_activation_4
                )
            )
        )

    val detailsBody: String
        get() = infoProvider.detailsBody

    /**
     * The delegate is released only once the framework clears this view model, after the base
     * cleanup has run.
     */
    public override fun onCleared() {
        super.onCleared()
        delegate.onDispose()
    }

    internal class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // One id is made per created view model. It becomes the delegate's id and is handed to
            // the reporter lookup, so both refer to the same activation.
            val uuid = UUIDFactory.createUUID1()

            val activationManager = lazy {
                TorlatroGlobalContext.get(KeyTag(QrcActivationManager::class.java, tag), null)
            }
            val infoProvider = lazy {
                TorlatroGlobalContext.get(KeyTag(PayPalQrcInfoProvider::class.java, tag), null)
            }
            // The reporter is created for this activation's id
            val reporter = lazy {
                TorlatroGlobalContext.get(
                    KeyTag(ActivationAnalyticsReporter::class.java, tag),
                    { listOf(uuid) }
                )
            }

            // All three lazies are read right here, reporter first, so every lookup happens inside
            // create(). infoProvider.value is read twice, but the lazy yields one instance shared
            // by the delegate and this class.
            return PayPalQrcActivationViewModel(
                delegate = QrcActivationViewModelBase(
                    id = uuid,
                    activationReporter = reporter.value,
                    activationManager = activationManager.value,
                    infoProvider = infoProvider.value
                ),
                infoProvider = infoProvider.value
            ) as T
        }
    }
}

/** The payment type name the SDK context keys of this screen carry. */
private val tag = QrcPaymentType.PayPal.toString()
