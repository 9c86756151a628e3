/*
 * Shows the payment total and a QR code image inside the payment screen, with the bitmap drawn by
 * a subclass through setImageBitmap. The enter transition is postponed in onCreate and released by
 * onStarting or by onInProgress once the QR code is drawn. onInProgress needs the views set up in
 * onViewCreated and posts its work to the QR view, so it reads measured sizes.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.extentions.isScreenReaderOn
import com.zalsavel.ui.text.CurrencyFormatter
import com.paypal.android.p2pmobile.qrcode.generator.CodeGenerator
import com.paypal.android.p2pmobile.qrcode.generator.CodeGeneratorImpl
import java.util.Locale
import java.util.concurrent.TimeUnit

internal abstract class QrCodeFragment : Fragment() {

    private var codeGenerator: CodeGenerator? = null
    private var currencyFormatter: CurrencyFormatter? = null

    private lateinit var titleText: OttoTotalAmountComponent
    private lateinit var subTitleText: TextView
    lateinit var qrCodeView: ImageView

    abstract val fragmentResources: QrCodeFragmentResources

    private fun setupAccessibility() {
        // The subtitle is not read by screen readers.
        subTitleText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until startPostponedEnterTransition is called or one second
        // passes, whichever comes first.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.qrc_payment_qr_code_fragment, container, false)

    /**
     * Posted to the QR view's queue so the view's measured size is available when the code below
     * runs.
     */
    fun onInProgress(state: QrcPaymentState.InProgress) = qrCodeView.post {

        // Built only once, from the currency of the first InProgress state; later states reuse it
        // even if their currency differs.
        if (currencyFormatter == null) {
            currencyFormatter = CurrencyFormatter.Builder()
                .currency(state.info.currency)
                .locale(Locale.getDefault())
                .build()
        }

        // The smaller side gives a square size: a 300 by 420 view yields 300.
        val qrSize = qrCodeView.measuredWidth.coerceAtMost(qrCodeView.measuredHeight)

        val totalAmount = currencyFormatter?.formatAsOttoAmount(state.info.checkout.amount)
        if (totalAmount != null) {
            titleText.setOttoAmount(totalAmount)
        }

        if (requireContext().isScreenReaderOn()) {
            // Replaces the "#TotalAmount" placeholder in the string resource with the plainly
            // formatted amount, only when a screen reader is on.
            titleText.setAmountGroupContentDescription(
                getString(R.string.qrc_payment_accessibility_total_amount).replace(
                    "#TotalAmount",
                    currencyFormatter?.format(state.info.checkout.amount).toString()
                )
            )
        }

        setImageBitmap(state, qrSize)

        startPostponedEnterTransition()
    }

    abstract fun setImageBitmap(state: QrcPaymentState.InProgress, size: Int)

    fun onStarting() {
        startPostponedEnterTransition()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleText = view.findViewById(R.id.qrc_payment_qr_code_title)
        subTitleText = view.findViewById(R.id.qrc_payment_qr_code_sub_title)
        subTitleText.setText(fragmentResources.paymentReady)
        qrCodeView = view.findViewById(R.id.qrc_payment_qr_code_icon)

        codeGenerator = CodeGeneratorImpl()
        setupAccessibility()
    }
}
