package com.zalsavel.payments.android.ui.readers

import androidx.lifecycle.ViewModel
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/** Keeps one reader settings run for CardReadersActivity and its screens, from creation to clearing. */
class CardReadersViewModel : ViewModel() {
    private val model = ReadersSettingsViewModel.create(ZalsaVelSDK.pairingManager.createReaderSettings()).also { it.start() }

    val state = model.state

    fun intent(intent: ReadersSettingsViewModel.ViewIntent) = model.intent(intent)

    override fun onCleared() {
        super.onCleared()
        model.stop()
    }
}
