/*
 * Wraps one PaymentRefundsViewModel built on the SDK's refunds manager. It exposes the model's
 * state as LiveData and passes view intents to it unchanged.
 */
package com.zalsavel.payments.android.ui.refunds

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.refunds.PaymentRefundsViewModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/** Keeps the refund of RefundsActivity across configuration changes. */
class RefundsViewModel : ViewModel() {
    private val model = PaymentRefundsViewModel.create(ZalsaVelSDK.refundsManager)

    /**
     * The state is converted once at construction, so every observer shares the same LiveData.
     */
    val state: LiveData<PaymentRefundsViewModel.State> = model.state.toLiveData()

    fun viewIntent(intent: PaymentRefundsViewModel.ViewIntent) = model.viewIntent(intent)
}
