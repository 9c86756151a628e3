/*
 * Shows the screen a payment flow displays while a card reader updates its firmware, driven by the
 * transaction state of a view model shared with the activity. The observer sends the first
 * ReaderUpdating state to onStartUpdate, which sets up the whole screen and moves accessibility
 * focus to the title. Later updating states go to onInProgress. Failure and reboot states switch
 * to an indeterminate bar with their own message. Both the back button and the alternate-payments
 * button send a Cancel intent. The enter transition is held until the views are bound and
 * observation has started, or for at most one second.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.android.commons.accessibility.getAccessibilityManager
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class UpdatingReaderFragment : PaymentFragment() {

    /**
     * The companion is itself a () -> UpdatingReaderFragment, so it can be passed wherever a
     * fragment factory function is expected, and each call builds a new instance.
     */
    companion object Factory : () -> UpdatingReaderFragment {
        override fun invoke(): UpdatingReaderFragment {
            return UpdatingReaderFragment()
        }
    }

    /**
     * Starts true so that only the first ReaderUpdating state after creation goes to
     * onStartUpdate. Nothing here sets it back to true, so an updating state that arrives after a
     * failure goes to onInProgress.
     */
    private var isUpdateProgressStarted: Boolean = true
    /**
     * Percentage of the last full refresh and announcement. It stops a repeated value from being
     * announced twice: 10, 10 announces only once.
     */
    private var lastPercentage: Int = 0
    /**
     * Read from the activity intent in onViewCreated. It decides between VISIBLE and GONE for the
     * alternate-payments controls in every state handler.
     */
    private var hasAlternatePaymentMethods = false
    /**
     * Scoped to the activity, so this fragment sees the same instance as the activity's other
     * fragments.
     */
    private val viewModel: CardPaymentViewModel by viewModels(ownerProducer = { requireActivity() })

    private lateinit var readerImage: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    private lateinit var titleText: TextView
    private lateinit var statusText: TextView
    private lateinit var alternatePaymentsButton: View
    private lateinit var alternatePaymentsLabel: View

    /**
     * States not listed in the when are ignored and leave the screen as it was.
     */
    private val stateObserver = Observer<PaymentViewModel.State> {
        when (it) {
            is PaymentViewModel.State.ReaderUpdating -> {
                if (isUpdateProgressStarted) {
                    isUpdateProgressStarted = false
                    onStartUpdate(it)
                } else {
                    onInProgress(it)
                }
            }
            is PaymentViewModel.State.UpdateFailed -> onFailed(it)
            is PaymentViewModel.State.ReaderRebooting -> onRebooting(it)
        }
    }

    /**
     * Uses INVISIBLE rather than GONE for the percentage, so the layout keeps its space. The
     * neutral tint and error text colour set this screen apart from the reboot screen.
     */
    private fun onFailed(state: PaymentViewModel.State.UpdateFailed) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        progressBar.isIndeterminate = true
        progressBar.progress = 0
        progressBar.setTint(R.color.backgroundGroupedSecondary)
        progressText.visibility = View.INVISIBLE
        statusText.setText(R.string.reader_update_fail_subtitle_network)
        statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.textError))
        if (hasAlternatePaymentMethods) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
    }

    /**
     * Bar and label follow every value. For example, 7 changes only those two, while 10 after a
     * last value of 5 also restores the image, tint, texts and buttons, then announces "10". A
     * value of 0 never triggers the full refresh.
     */
    private fun onInProgress(state: PaymentViewModel.State.ReaderUpdating) {
        progressBar.progress = state.progress
        progressText.text = getString(R.string.percentage, state.progress)
        // Refresh the rest of the screen and announce progress only at each new 5% step
        if (state.progress % 5 == 0 && state.progress != lastPercentage && state.progress != 0) {
            lastPercentage = state.progress
            readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
            progressBar.isIndeterminate = false
            progressBar.setTint(R.color.brandLilac)
            progressText.visibility = View.VISIBLE
            statusText.setText(R.string.reader_update_payment_description)
            statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.textSecondary))
            if (hasAlternatePaymentMethods) {
                alternatePaymentsButton.visibility = View.VISIBLE
                alternatePaymentsLabel.visibility = View.VISIBLE
            } else {
                alternatePaymentsButton.visibility = View.GONE
                alternatePaymentsLabel.visibility = View.GONE
            }
            requireContext().getAccessibilityManager().announceText(getString(R.string.percentage, state.progress))
        }
    }

    /**
     * Same layout as a failure, but with the brand tint, secondary text colour and a restarting
     * message, since the update is still going on.
     */
    private fun onRebooting(state: PaymentViewModel.State.ReaderRebooting) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        progressBar.isIndeterminate = true
        progressBar.progress = 0
        progressBar.setTint(R.color.brandLilac)
        progressText.visibility = View.INVISIBLE
        statusText.setText(R.string.reader_update_reader_restarting)
        statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.textSecondary))
        if (hasAlternatePaymentMethods) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
    }

    /**
     * lastPercentage is not touched here. If the first value is a 5% step, a later state with the
     * same value can still announce it once.
     */
    private fun onStartUpdate(state: PaymentViewModel.State.ReaderUpdating) {
        progressBar.progress = state.progress
        progressText.text = getString(R.string.percentage, state.progress)
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
        progressBar.isIndeterminate = false
        progressBar.setTint(R.color.brandLilac)
        progressText.visibility = View.VISIBLE
        statusText.setText(R.string.reader_update_payment_description)
        statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.textSecondary))
        if (hasAlternatePaymentMethods) {
            alternatePaymentsButton.visibility = View.VISIBLE
            alternatePaymentsLabel.visibility = View.VISIBLE
        } else {
            alternatePaymentsButton.visibility = View.GONE
            alternatePaymentsLabel.visibility = View.GONE
        }
        // Moves a screen reader's focus to the title, so the update screen is read from its
        // heading.
        titleText.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        titleText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
    }

    /**
     * The applied colour resource is cached in a view tag, so repeated calls with the same colour
     * skip the drawable work. Both drawables are tinted because the bar shows one or the other
     * depending on isIndeterminate.
     */
    private fun ProgressBar.setTint(@ColorRes colorRes: Int) {
        if (getTag(R.id.progress_bar_tint_color) == colorRes) return
        val color = ContextCompat.getColor(context, colorRes)
        val progressDrawable = DrawableCompat.wrap(progressDrawable)
        val indeterminateDrawable = DrawableCompat.wrap(indeterminateDrawable)
        DrawableCompat.setTint(progressDrawable, color)
        DrawableCompat.setTint(indeterminateDrawable, color)
        setTag(R.id.progress_bar_tint_color, colorRes)
    }

    /*__________ Fragment __________*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Released by startPostponedEnterTransition at the end of onViewCreated. The timeout lets
        // the transition run anyway after one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payment_fragment_updating_reader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(R.id.payment_updating_reader_image)
        progressBar = view.findViewById(R.id.payment_updating_progress)
        progressText = view.findViewById(R.id.payment_updating_progress_value)
        titleText = view.findViewById(R.id.payment_updating_title)
        statusText = view.findViewById(R.id.payment_updating_status_text)
        alternatePaymentsLabel = view.findViewById(R.id.payment_updating_hint)
        // The with block returns the view itself, so the click listener is set and the view is
        // stored in one expression.
        alternatePaymentsButton = with(view.findViewById<View>(R.id.payment_updating_alternate_payments)) {
            setOnClickListener {
                viewIntent(PaymentViewModel.ViewIntent.Cancel)
            }
            this
        }
        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }

        // Defaults to false when the extra is missing, which hides the alternate-payments
        // controls.
        hasAlternatePaymentMethods =
            requireActivity().intent.getBooleanExtra("CardPaymentActivity::Request::HasAlternatePaymentMethods", false)

        // Bound to viewLifecycleOwner, so updates stop with the view and never reach the lateinit
        // views after they are gone.
        viewModel.transactionState.observe(viewLifecycleOwner, stateObserver)

        startPostponedEnterTransition()
    }
}
