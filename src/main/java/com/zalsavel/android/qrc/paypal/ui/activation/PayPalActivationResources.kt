/*
 * Supplies the PayPal brand's resources for the shared activation screens: the fragment's string
 * ids, the activity resource object and the view-model factory. Of the fragment strings, only
 * title, activateSubtitle, activatedAnnouncement, activationDetailsTitle and activationDetailsBody
 * use paypal_ ids. The rest reuse the shared qrc_activation strings, so changing one of those also
 * changes the other brands that use it.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import androidx.lifecycle.ViewModelProvider
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.ActivationActivityResources
import com.zalsavel.android.qrc.ui.activation.ActivationFragmentResources

/** The PayPal activation screen's texts. */
internal object PayPalActivationFragmentResources : ActivationFragmentResources {
    override val title = R.string.paypal_qrc_activation_title
    override val toggleOnTitle = R.string.qrc_activation_toggle_on_title
    override val toggleOnSubtitle = R.string.qrc_activation_toggle_on_subtitle
    override val toggleOffTitle = R.string.qrc_activation_toggle_off_title
    override val toggleOffSubtitle = R.string.qrc_activation_toggle_off_subtitle
    override val unknownError = R.string.qrc_activation_unknown_error
    override val locationError = R.string.qrc_activation_location_error
    override val readMoreSubtitle: Int? = R.string.qrc_activation_read_more_subtitle
    override val activatingTitle = R.string.qrc_activation_activating_title
    override val activateSubtitle = R.string.paypal_qrc_activation_activate_subtitle
    override val activatingSubtitleOne = R.string.qrc_activation_activating_subtitle_one
    override val activatingSubtitleTwo = R.string.qrc_activation_activating_subtitle_two
    override val activateButton = R.string.qrc_activation_activate_button
    override val activatedAnnouncement = R.string.paypal_qrc_activation_activated_announcement
    override val activationDetailsTitle = R.string.paypal_qrc_activation_details_title
    override val activationDetailsBody = R.string.paypal_qrc_activation_details_body
}

/**
 * ActivationActivityResources declares no members, so an empty object satisfies it.
 */
internal val payPalQrcActivationResources = object : ActivationActivityResources {}

/**
 * Created once, when this file's class initialises, and shared by every activation screen that
 * reads it, so all ViewModelProvider lookups go through the same factory instance.
 */
internal val viewModelFactoryProducer: ViewModelProvider.Factory = PayPalQrcActivationViewModel.Factory()
