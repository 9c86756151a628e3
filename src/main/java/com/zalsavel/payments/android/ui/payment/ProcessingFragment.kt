/*
 * Renders the authorization-in-progress screen, with the reader image, the amount, the
 * installments and a spinning circular progress indicator. onViewCreated builds the progress
 * drawable and puts it into the progress ImageView, so that must happen before onAuthorizing uses
 * it. Each Authorizing state fills in the views and starts the spinner. The first state also
 * releases the enter transition, which onCreate postponed for at most one second. The spinner is
 * stopped both when the view is destroyed and when the fragment is detaching.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.zalsavel.android.commons.accessibility.disableAccessibilityForNestedViews
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrencyAsOttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import java.util.concurrent.TimeUnit

class ProcessingFragment : PaymentFragment() {
    companion object Factory : () -> ProcessingFragment {
        override fun invoke(): ProcessingFragment = ProcessingFragment()
    }

    private lateinit var readerImage: ImageView
    private lateinit var viewAmount: OttoTotalAmountComponent
    private lateinit var installmentsOptionView: TextView

    private lateinit var progressDrawable: CircularProgressDrawable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payment_fragment_processing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        readerImage = view.findViewById(R.id.payment_processing_reader_image)
        // The amount component's nested views are hidden from accessibility services.
        viewAmount = view.findViewById<OttoTotalAmountComponent>(R.id.payment_processing_amount).apply {
            disableAccessibilityForNestedViews()
        }
        installmentsOptionView = view.findViewById(R.id.payment_processing_installment_option)
        // The drawable is created per view and tinted with the primary action color. It spins only
        // between start and stop.
        progressDrawable = CircularProgressDrawable(requireContext()).apply {
            strokeWidth = resources.getDimension(R.dimen.card_reading_progress_stroke)
            setColorSchemeColors(
                ResourcesCompat.getColor(resources, R.color.actionPrimaryBackgroundDefault, null)
            )
        }

        view.findViewById<ImageView>(R.id.payment_processing_progress).setImageDrawable(progressDrawable)
    }

    override fun onAuthorizing(state: PaymentViewModel.State.Authorizing) {
        readerImage.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)

        viewAmount.setOttoAmount(formatCurrencyAsOttoAmount(state.info.currency, state.info.amount))

        // Started on every Authorizing state, not only the first.
        progressDrawable.start()

        // The installments line is shown only when formatInstallments returns non-null text, and
        // is removed from layout otherwise.
        formatInstallments(state.info)?.also {
            installmentsOptionView.text = it
            installmentsOptionView.visibility = View.VISIBLE
        } ?: run {
            installmentsOptionView.visibility = View.GONE
        }

        // The first state ends the enter transition postponed in onCreate.
        startPostponedEnterTransition()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the spinner once the view it was drawn into is gone.
        progressDrawable.stop()
    }

    override fun onDetaching() {
        super.onDetaching()
        // Also stops the spinner at detaching. This path runs through onDetaching instead of view
        // destruction.
        progressDrawable.stop()
    }

    override fun currentReaderBackground(): Int {
        return 5
    }
}
