/*
 * Shows the failure screen of a QR payment: a title, an optional subtitle and a dismiss button,
 * all taken from string resource ids that a subclass supplies. onCreateView inflates the layout
 * and onViewCreated binds the views and labels the button. setState may only be called after that,
 * since it writes to the lateinit views. setState acts only on a Failed state: it maps the failure
 * reason to texts, wires the dismiss button to onDismissButtonClicked and schedules a one-time
 * accessibility focus on the title. That focus is tracked in a view model shared across the
 * activity.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalsavel.android.commons.accessibility.requestAccessibilityFocus
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason.ActivationNotCompleted
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason.CancelledByBuyer
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason.CancelledByMerchant
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason.LocationFetchFailed
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason.NetworkError
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason.ProductWithoutDescription
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason.Timeout
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState.Failed

abstract class FailedFragment : Fragment() {

    private lateinit var titleText: TextView
    private lateinit var subTitleText: TextView
    private lateinit var dismissBtn: Button

    abstract fun onDismissButtonClicked()

    /**
     * Scoped to the activity, so the focused flag outlives this fragment and is seen by other
     * fragments of the same activity.
     */
    private val a11yViewModel: A11yPaymentViewModel by viewModels({ requireActivity() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.qrc_payment_failed_fragment, container, false)
    }

    /**
     * Called after [onCreateView]. Sets the layout References
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleText = view.findViewById(R.id.qrc_payment_failure_title)
        subTitleText = view.findViewById(R.id.qrc_payment_failure_sub_title)
        dismissBtn = view.findViewById(R.id.qrc_payment_failure_dismiss)
        dismissBtn.setText(fragmentResources.dismissButton)
        dismissBtn.contentDescription = getString(fragmentResources.dismissButton)
    }

    /**
     * Any other state, including null, leaves the views untouched, and until a Failed state
     * arrives the dismiss button has no click listener.
     */
    fun setState(state: QrcPaymentState?) {
        if (state is Failed) {
            dismissBtn.setOnClickListener { onDismissButtonClicked() }
            val reason: QrcTransactionFailureReason = state.reason
            // Both cancel reasons share one title, and any reason not listed here falls to the
            // technical error title.
            @StringRes val title = when (reason) {
                is CancelledByMerchant -> fragmentResources.cancelledTitle
                is CancelledByBuyer -> fragmentResources.cancelledTitle
                is NetworkError -> fragmentResources.noInternetConnectionTitle
                is ProductWithoutDescription -> fragmentResources.productWithoutDescriptionTitle
                is Timeout -> fragmentResources.previouslyTimeoutTitle
                is LocationFetchFailed -> fragmentResources.locationFetchingTitle
                is ActivationNotCompleted -> fragmentResources.onboardingNotCompletedTitle
                else -> fragmentResources.technicalErrorTitle
            }
            // A null body means no subtitle: for example CancelledByMerchant gets the cancelled
            // title with nothing below it, while CancelledByBuyer adds cancelledByCustomerBody.
            @StringRes val body = when (reason) {
                is CancelledByMerchant -> null
                is CancelledByBuyer -> fragmentResources.cancelledByCustomerBody
                is NetworkError -> fragmentResources.noInternetConnectionSubTitle
                is ProductWithoutDescription -> fragmentResources.productWithoutDescriptionBody
                is Timeout -> fragmentResources.previouslyTimeoutBody
                is LocationFetchFailed -> null
                is ActivationNotCompleted -> fragmentResources.onboardingNotCompletedBody
                else -> fragmentResources.technicalErrorBody
            }
            titleText.visibility = View.VISIBLE
            titleText.setText(title)
            if (body != null) {
                subTitleText.setText(body)
                subTitleText.visibility = View.VISIBLE
                subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            } else {
                // INVISIBLE keeps the subtitle's space in the layout, and marking it not important
                // keeps screen readers from reading any text left from an earlier state.
                subTitleText.visibility = View.INVISIBLE
                subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            requestInitialFocus()
        }
    }

    /**
     * Read in onViewCreated and setState, so a subclass must have it ready before the view is
     * created.
     */
    abstract val fragmentResources: FailedFragmentResources

    /**
     * Posts the focus request 100 ms later, after the new texts are set. The result only tells
     * whether the task was queued, and setState ignores it. Once the shared flag is set, later
     * calls skip the focus, including calls from recreated fragments.
     */
    private fun requestInitialFocus(): Boolean {
        return titleText.postDelayed({
            // request accessibility focus only if not explicit set at least once
            if (a11yViewModel.isFailedMessageFocused()) {
                return@postDelayed
            }
            a11yViewModel.setFailedMessageFocused(true)
            titleText.requestAccessibilityFocus()
        }, 100)
    }
}
