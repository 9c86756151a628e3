/*
 * Shows a confirmation screen for refunding a card payment and reports the outcome to the caller
 * as an activity result. Callers build the launch intent with IntentBuilder. It packs a RefundInfo
 * plus an optional tax amount, receipt number and toolbar color into extras, using sentinel values
 * for absent numbers. onCreate reads those extras to fill the header amounts and footer info rows,
 * and sets a canceled result first so leaving early still reports something. Start, Stop and
 * Confirm intents go to the view model, and the state it emits drives the button, back-button
 * blocking and, on completion or failure, the final result and finish.
 */
package com.zalsavel.payments.android.ui.refunds

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.zalsavel.payments.android.models.refunds.PaymentRefundsViewModel
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload
import com.zalsavel.payments.android.payment.refunds.RefundInfo
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.getDingbatForCardType
import com.zalsavel.payments.android.ui.util.formatCurrency

import java.text.DateFormat
import java.util.Currency
import java.util.Date

class RefundsActivity : AppCompatActivity() {

    /**
     * Extra keys shared by IntentBuilder, the getters that read the launch intent, and
     * prepareResult; a caller reads the echoed request extras under RESULT_EXTRA_REQUEST and the
     * RefundResult under RESULT_EXTRA_PAYLOAD.
     */
    companion object {
        const val REQUEST_EXTRA_REFUND_INFO = "RefundsActivity::Request::CardPayment"
        const val REQUEST_EXTRA_TAX_AMOUNT = "RefundsActivity::Request::TaxAmount"
        const val REQUEST_EXTRA_RECEIPT_NUMBER = "RefundsActivity::Request::ReceiptNumber"
        const val REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR = "RefundsActivity::Request::VerifyToolbarColor"
        const val RESULT_EXTRA_REQUEST = "RefundsActivity::Result::Request"
        const val RESULT_EXTRA_PAYLOAD = "RefundsActivity::Result::Payload"
    }

    /**
     * Pairs an icon with the accessibility text set on a row's end image; prepareFooter uses the
     * card type string as that text.
     */
    data class DrawableWithDescription(
            val contentDescription: String?,
            val icon: Drawable?
    )

    /**
     * Fluent builder where each setter returns the builder itself; build throws
     * IllegalArgumentException unless both a card payment and a reference were given.
     */
    class IntentBuilder(private val context: Context) {
        /**
         * Int.MIN_VALUE means no color was set; getVerifyToolbarColor turns it back into null, so
         * a color equal to Int.MIN_VALUE is read as absent.
         */
        private var verifyToolbarColor: Int = Int.MIN_VALUE
        private var cardPayment: CardPaymentPayload? = null
        private var receiptNumber: String? = null
        private var reference: TransactionReference? = null
        private var refundAmount: Long? = null
        private var taxAmount: Long? = null

        fun cardPayment(value: CardPaymentPayload) = apply { cardPayment = value }

        fun receiptNumber(value: String?) = apply { receiptNumber = value }

        fun refundAmount(value: Long) = apply { refundAmount = value }

        fun taxAmount(value: Long) = apply { taxAmount = value }

        fun toolbarColor(value: Int) = apply { verifyToolbarColor = value }

        fun reference(value: TransactionReference) = apply { reference = value }

        fun build(): Intent {
            val actualPayment = cardPayment
                    ?: throw IllegalArgumentException("Card payment must be specified")

            val actualReference = reference
                    ?: throw IllegalArgumentException("Reference must be specified")

            // Without an explicit refund amount the whole card payment is refunded, e.g. a payment
            // amount of 2500 with no refundAmount gives a refund amount of 2500.
            val refund = RefundInfo.Builder(actualPayment)
                    .reference(actualReference)
                    .amount(refundAmount ?: actualPayment.amount)
                    .build()

            return Intent(context, RefundsActivity::class.java).apply {
                putExtra(REQUEST_EXTRA_REFUND_INFO, refund)
                // -1 marks a missing tax amount
                putExtra(REQUEST_EXTRA_TAX_AMOUNT, taxAmount ?: -1L)
                putExtra(REQUEST_EXTRA_RECEIPT_NUMBER, receiptNumber)
                // Always written, so the reader gets either a real color or the Int.MIN_VALUE
                // sentinel.
                putExtra(REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR, verifyToolbarColor)
            }
        }
    }

    /**
     * Runs on each emitted state: first updates the screen for that state, then decides whether
     * back navigation is allowed.
     */
    private val observer = Observer<PaymentRefundsViewModel.State> {
        when (it) {
            is PaymentRefundsViewModel.State.WaitingConfirmation -> onWaitingConfirmation()
            is PaymentRefundsViewModel.State.Refunding -> onRefunding()
            is PaymentRefundsViewModel.State.Failed -> onFailed(it)
            is PaymentRefundsViewModel.State.Completed -> onCompleted(it)
        }
        // Back is blocked only while refunding; in practice this toggles between
        // WaitingConfirmation (allowed) and Refunding (blocked), since Completed and Failed
        // already call finish.
        isBackButtonEnabled = it !is PaymentRefundsViewModel.State.Refunding
    }

    /**
     * Starts false, so back presses are ignored until the first state arrives from the view model.
     */
    private var isBackButtonEnabled: Boolean = false
    private lateinit var toolbar: Toolbar
    private lateinit var amountDescTextView: TextView
    private lateinit var amountTextView: TextView
    private lateinit var taxAmountTextView: TextView
    private lateinit var taxDescTextView: TextView
    private lateinit var confirmRefundButton: Button
    private lateinit var dateInfoContainer: View
    private lateinit var cardInfoContainer: View
    private lateinit var receiptInfoContainer: View
    private val viewModel: RefundsViewModel by viewModels()

    /**
     * Fills one info row and makes it visible; a null rightIcon sets the end image to GONE so it
     * takes no space.
     */
    private fun addInfoItem(itemView: View,
                            leftIcon: Drawable?,
                            rightIcon: DrawableWithDescription?,
                            text: String?,
                            content: String?) {
        val iconStartImageView = itemView.findViewById<ImageView>(R.id.refunds_info_item_icon_start)
        val iconEndImageView = itemView.findViewById<ImageView>(R.id.refunds_info_item_icon_end)
        val titleTextView = itemView.findViewById<TextView>(R.id.refunds_info_item_title)
        val contentTextView = itemView.findViewById<TextView>(R.id.refunds_info_item_content)

        with(itemView) {
            visibility = View.VISIBLE
        }

        with(titleTextView) {
            this.text = text
        }

        with(contentTextView) {
            this.text = content
        }

        with(iconStartImageView) {
            setImageDrawable(leftIcon)
        }

        with(iconEndImageView) {
            setImageDrawable(rightIcon?.icon)
            contentDescription = rightIcon?.contentDescription
            visibility = if (rightIcon == null) View.GONE else View.VISIBLE
        }
    }

    private fun getReceiptNumber(): String? {
        return intent.getStringExtra(REQUEST_EXTRA_RECEIPT_NUMBER)
    }

    /**
     * Throws when the extra is missing, so launching without IntentBuilder fails during onCreate.
     */
    private fun getRefundInfo(): RefundInfo {
        return intent.getParcelableExtra<RefundInfo>(REQUEST_EXTRA_REFUND_INFO)
                ?: throw IllegalArgumentException("Card payment must be specified")
    }

    /**
     * Turns the -1 sentinel written by IntentBuilder back into null, so the tax row is hidden in
     * that case.
     */
    private fun getTaxAmount(): Long? =
            intent.getLongExtra(REQUEST_EXTRA_TAX_AMOUNT, -1).takeIf { it != -1L }

    private fun getVerifyToolbarColor(): Int? =
            intent.getIntExtra(REQUEST_EXTRA_VERIFY_TOOLBAR_COLOR, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE }

    /**
     * Replaces the canceled result set in onCreate before closing the screen.
     */
    private fun onCompleted(state: PaymentRefundsViewModel.State.Completed) {
        prepareResult(RefundResult.Completed(state.payload))
        finish()
    }

    /**
     * Like onCompleted, replaces the canceled result with the failure reason and closes.
     */
    private fun onFailed(state: PaymentRefundsViewModel.State.Failed) {
        prepareResult(RefundResult.Failed(state.reason))
        finish()
    }

    /**
     * Disabling the button while refunding keeps a second Confirm from being sent from it.
     */
    private fun onRefunding() {
        with(confirmRefundButton) {
            setText(R.string.refunds_confirm_button_please_wait)
            isEnabled = false
        }
    }

    private fun onWaitingConfirmation() {
        with(confirmRefundButton) {
            setText(R.string.refunds_confirm_button)
            isEnabled = true
        }
    }

    /**
     * Each footer row is shown only when its value is non-null; otherwise its container is hidden.
     */
    private fun prepareFooter(cardPaymentDate: Date?,
                              cardLastDigits: String?,
                              cardPaymentType: String?,
                              receiptNumber: String?) {
        if (cardPaymentDate != null) {
            // Long date style with short time style, using the default locale.
            val dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT)
            val icon = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_date_m, theme)
            addInfoItem(dateInfoContainer, icon, null, getString(R.string.refunds_date), dateFormat.format(cardPaymentDate))
        } else {
            dateInfoContainer.visibility = View.GONE
        }

        if (cardLastDigits != null) {
            val icon = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_card_m, theme)
            val cardIcon = VectorDrawableCompat.create(resources, getDingbatForCardType(cardPaymentType), theme)
            // Shows only the last digits behind a masked prefix, e.g. "1234" becomes "•••• 1234".
            addInfoItem(cardInfoContainer, icon, DrawableWithDescription(cardPaymentType, cardIcon), getString(R.string.refunds_card), "•••• $cardLastDigits")
        } else {
            cardInfoContainer.visibility = View.GONE
        }

        if (receiptNumber != null) {
            val icon = VectorDrawableCompat.create(resources, R.drawable.otto_icon_symbols_receipt_m, theme)
            addInfoItem(receiptInfoContainer, icon, null, getString(R.string.refunds_receipt_number), receiptNumber)
        } else {
            receiptInfoContainer.visibility = View.GONE
        }
    }

    private fun prepareHeader(currency: Currency,
                              refundAmount: Long,
                              cardPaymentAmount: Long,
                              taxAmount: Long?) {
        val amount = formatCurrency(currency, refundAmount)
        val cardPaymentAmountStr = formatCurrency(currency, cardPaymentAmount)

        amountTextView.text = amount
        // The string resource holds two %@ placeholders filled in order: first the formatted
        // refund amount, then the formatted original payment amount, each wrapped in bold tags
        // before the HTML is parsed.
        amountDescTextView.text = HtmlCompat.fromHtml(getString(R.string.refunds_amount_description)
                .replaceFirst("%@", "<b>$amount</b>")
                .replaceFirst("%@", "<b>$cardPaymentAmountStr</b>"), HtmlCompat.FROM_HTML_MODE_COMPACT)
        if (taxAmount != null) {
            taxAmountTextView.text = formatCurrency(currency, taxAmount)
            taxAmountTextView.visibility = View.VISIBLE
            taxDescTextView.visibility = View.VISIBLE
        } else {
            taxAmountTextView.visibility = View.GONE
            taxDescTextView.visibility = View.GONE
        }
    }

    /**
     * The result code is always RESULT_OK; the outcome lives in the payload, and the original
     * request extras are echoed so the caller can match the result to its request.
     */
    private fun prepareResult(result: RefundResult) {
        setResult(RESULT_OK, Intent().apply {
            putExtra(RESULT_EXTRA_REQUEST, intent.extras)
            putExtra(RESULT_EXTRA_PAYLOAD, result)
        })
    }

    /**
     * The toolbar's navigation button also routes here, so both ways back are blocked while
     * refunding or before the first state.
     */
    override fun onBackPressed() {
        if (isBackButtonEnabled) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.payment_is_portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Set before anything else so that leaving via back before any outcome returns a Canceled
        // payload.
        prepareResult(RefundResult.Canceled())
        setContentView(R.layout.refunds_activity)
        taxDescTextView = findViewById(R.id.refunds_tax)
        taxAmountTextView = findViewById(R.id.refunds_tax_amount)
        amountTextView = findViewById(R.id.refunds_amount)
        amountDescTextView = findViewById(R.id.refunds_amount_description)
        confirmRefundButton = findViewById(R.id.refunds_button_confirm)

        dateInfoContainer = findViewById(R.id.refunds_info_container_date)
        cardInfoContainer = findViewById(R.id.refunds_info_container_card)
        receiptInfoContainer = findViewById(R.id.refunds_info_container_receipt)

        toolbar = findViewById(R.id.toolbar)

        // Each getRefundInfo call reads the refund info from the launch intent again.
        prepareHeader(getRefundInfo().cardPayment.currency,
                getRefundInfo().amount,
                getRefundInfo().cardPayment.amount,
                getTaxAmount())
        prepareFooter(getRefundInfo().cardPayment.date,
                getRefundInfo().cardPayment.cardLastDigits,
                getRefundInfo().cardPayment.cardType,
                getReceiptNumber())

        // Stays disabled until the view model reports WaitingConfirmation.
        confirmRefundButton.isEnabled = false
        confirmRefundButton.setOnClickListener {
            // Passes this activity and the optional toolbar color into the Confirm intent.
            viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Confirm(this, getVerifyToolbarColor()))
        }

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Observation is bound to this activity's lifecycle, so the observer receives states only
        // while the activity is started.
        viewModel.state.observe(this, observer)
    }

    override fun onStart() {
        super.onStart()

        // Sent on every start, including a return from another screen, and paired with the Stop
        // sent in onStop.
        viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Start(getRefundInfo()))
    }

    override fun onStop() {
        super.onStop()

        viewModel.viewIntent(PaymentRefundsViewModel.ViewIntent.Stop)
    }
}
