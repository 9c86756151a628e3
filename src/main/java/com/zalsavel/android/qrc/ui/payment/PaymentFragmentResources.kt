/*
 * Groups the payment screens' string resource ids into holder classes, one per screen or step, and
 * builds the sets that the QR-code brands share. @StringRes lets lint check that each Int is a
 * string id. InfoFragmentResources differs from the rest: it holds resolved Strings rather than
 * ids, and only its infoDescription may be null. The three internal factories fill the failure,
 * loading and QR-code holders from this SDK's R, so a brand can reuse them as they are. Each call
 * builds a new instance.
 */
package com.zalsavel.android.qrc.ui.payment

import androidx.annotation.StringRes
import com.zalsavel.android.qrc.sdk.api.R

/** The payment screen's texts. */
class PaymentFragmentResources(@StringRes val title: Int, @StringRes val learnMoreContentDesc: Int)

/** The QR-code step's texts. */
class QrCodeFragmentResources(@StringRes val paymentReady: Int)

/** The waiting steps' texts. */
class LoadingFragmentResources(@StringRes val inProgress: Int, @StringRes val pleaseWait: Int, @StringRes val scanned: Int)

/** The failure step's titles and bodies, per failure. */
class FailedFragmentResources(
    @StringRes val dismissButton: Int,
    @StringRes val cancelledTitle: Int,
    @StringRes val cancelledByCustomerBody: Int,
    @StringRes val noInternetConnectionTitle: Int,
    @StringRes val noInternetConnectionSubTitle: Int,
    @StringRes val productWithoutDescriptionTitle: Int,
    @StringRes val productWithoutDescriptionBody: Int,
    @StringRes val previouslyTimeoutTitle: Int,
    @StringRes val previouslyTimeoutBody: Int,
    @StringRes val locationFetchingTitle: Int,
    @StringRes val onboardingNotCompletedTitle: Int,
    @StringRes val onboardingNotCompletedBody: Int,
    @StringRes val technicalErrorTitle: Int,
    @StringRes val technicalErrorBody: Int
)

/** The info screen's texts: the payment method as [title], three steps and an optional description. */
class InfoFragmentResources(
    val title: String,
    val infoTitle: String,
    val infoItemOne: String,
    val infoItemTwo: String,
    val infoItemThree: String,
    val infoDescription: String?,
    val infoFooter: String
)

/** The failure texts every QR-code brand shares. */
internal fun qrcFailedFragmentResources() = FailedFragmentResources(
    dismissButton = R.string.qrc_payment_failure_dismiss_button,
    cancelledTitle = R.string.qrc_payment_failure_cancelled_title,
    cancelledByCustomerBody = R.string.qrc_payment_failure_cancelled_by_customer_body,
    noInternetConnectionTitle = R.string.qrc_payment_failure_no_internet_title,
    noInternetConnectionSubTitle = R.string.qrc_payment_failure_no_internet_body,
    productWithoutDescriptionTitle = R.string.qrc_payment_failure_product_without_description_title,
    productWithoutDescriptionBody = R.string.qrc_payment_failure_product_without_description_body,
    previouslyTimeoutTitle = R.string.qrc_payment_failure_timeout_title,
    previouslyTimeoutBody = R.string.qrc_payment_failure_timeout_body,
    locationFetchingTitle = R.string.qrc_payment_failure_location_title,
    onboardingNotCompletedTitle = R.string.qrc_payment_failure_onboarding_title,
    onboardingNotCompletedBody = R.string.qrc_payment_failure_onboarding_body,
    technicalErrorTitle = R.string.qrc_payment_failure_technical_title,
    technicalErrorBody = R.string.qrc_payment_failure_technical_body
)

/**
 * Named arguments keep the three ids in place. They are all plain Ints, so a reordered constructor
 * would otherwise swap them without a compile error.
 */
internal fun qrcLoadingFragmentResources() = LoadingFragmentResources(
    inProgress = R.string.qrc_payment_loading_in_progress,
    pleaseWait = R.string.qrc_payment_loading_please_wait,
    scanned = R.string.qrc_payment_loading_scanned
)

/**
 * The QR-code step has a single shared text, the payment-ready message.
 */
internal fun qrcQrCodeFragmentResources() = QrCodeFragmentResources(R.string.qrc_payment_ready)
