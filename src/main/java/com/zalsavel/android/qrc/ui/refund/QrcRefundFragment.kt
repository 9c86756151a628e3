/*
 * Renders a refund confirmation screen from the view model's state and forwards the confirm button
 * and toolbar navigation back to it. On Ready or Refunding, the header shows the negated refund
 * amount, an optional taxes line and a description. The footer list comes from the subclass's
 * `onCreateFooterItems`. The confirm button is enabled only in Ready. Subclasses supply the view
 * model and the footer rows.
 */
package com.zalsavel.android.qrc.ui.refund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.refund.RefundType
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.refund.QrcRefundViewModel.State
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import com.zalsavel.ui.text.CurrencyFormatter

import java.util.Currency
import java.util.Locale

abstract class QrcRefundFragment : Fragment() {

    /**
     * One footer row: a drawable resource id, a title and body text.
     */
    class FooterItem(@DrawableRes val icon: Int, val title: String, val content: String)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val icon = view.findViewById<ImageView>(R.id.refunds_info_item_icon_start)
        val title = view.findViewById<TextView>(R.id.refunds_info_item_title)
        val content = view.findViewById<TextView>(R.id.refunds_info_item_content)

    }

    class Adapter(private val inflater: LayoutInflater) :
        RecyclerView.Adapter<ViewHolder>() {

        /**
         * Replacing the list triggers a full rebind through `notifyDataSetChanged`; callers assign
         * a new list rather than editing it in place.
         */
        var content: List<FooterItem> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount(): Int = content.size

        /**
         * Inside `with`, `icon`, `title` and `content` resolve to the FooterItem's properties, not
         * the adapter's list; only `content[position]` refers to the list.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) = with(content[position]) {
            holder.icon.setImageResource(icon)
            holder.title.text = title
            holder.content.text = content
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflate = inflater.inflate(R.layout.qrc_refund_info_item, parent, false)
            return ViewHolder(inflate)
        }
    }

    private lateinit var adapter: Adapter
    private lateinit var amountDescTextView: TextView
    private lateinit var amountTextView: OttoTotalAmountComponent
    private lateinit var confirmRefundButton: Button
    private lateinit var footerContainer: RecyclerView

    /**
     * Built on the first header render from that payment's currency and then reused, so later
     * payments in another currency still use the first formatter.
     */
    private var formatter: CurrencyFormatter? = null

    private lateinit var toolbar: Toolbar

    abstract val viewModel: QrcRefundViewModel

    abstract fun onCreateFooterItems(payment: QrcPayment): List<FooterItem>

    /**
     * Shows the same header and footer as Ready, but disables the button and shows the please-wait
     * text, so confirm cannot be pressed again while refunding.
     */
    private fun onRefunding(refunding: State.Refunding) {
        prepareHeader(refunding.payment)
        prepareFooter(refunding.payment)
        confirmRefundButton.isEnabled = false
        confirmRefundButton.text = getString(R.string.qrc_refunds_confirm_button_please_wait)
    }

    private fun onReady(ready: State.Ready) {
        prepareHeader(ready.payment)
        prepareFooter(ready.payment)
        confirmRefundButton.isEnabled = true
        confirmRefundButton.text = getString(R.string.qrc_refunds_confirm_button)
    }

    /**
     * The description's first "%@" gets the refund amount and the second gets the full payment
     * amount, both bold. For example, a partial refund of 500 on a 2000 payment shows -500 in the
     * header, then 500 and 2000 formatted in the description.
     */
    private fun prepareHeader(payment: QrcPayment) {
        val request = viewModel.request
        val formatter = formatter ?: CurrencyFormatter.Builder()
            .currency(payment.currency.toCurrency())
            .locale(Locale.getDefault())
            .build().also { this.formatter = it }

        // A full refund uses the whole payment amount, and a partial refund uses the amount in its
        // request.
        val amount = when (val refund = request.refundType) {
            is RefundType.Full -> payment.amount
            is RefundType.Partial -> refund.amount
        }

        // Otto Total Amount Component
        amountTextView.setOttoAmount(formatter.formatAsOttoAmount(-1 * amount))

        // Taxes info is only visible if the payment has VAT
        payment.commission?.vatAmount?.let {
            // A VAT amount of zero is treated like no VAT, so no taxes line is set.
            if (it != 0L) {
                val taxes = formatter.format(it)
                amountTextView.setSecondaryTextBottom(getString(R.string.qrc_refunds_taxes, taxes))
            }
        }

        // Amount description
        amountDescTextView.text = HtmlCompat.fromHtml(
            getString(R.string.qrc_refunds_amount_description)
                .replaceFirst("%@", "<b>${formatter.format(amount)}</b>")
                .replaceFirst("%@", "<b>${formatter.format(payment.amount)}</b>"),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )
    }

    /**
     * If the payment's currency code makes `getInstance` throw, the formatter falls back to the
     * currency of the default locale.
     */
    private fun String.toCurrency(): Currency = try {
        Currency.getInstance(this)
    } catch (e: Exception) {
        Currency.getInstance(Locale.getDefault())
    }

    private fun prepareFooter(payment: QrcPayment) {
        val items = onCreateFooterItems(payment)
        adapter.content = items
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.qrc_refund_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        amountTextView = view.findViewById(R.id.qrc_refund_amount)
        amountDescTextView = view.findViewById(R.id.qrc_refund_amount_description)
        confirmRefundButton = view.findViewById(R.id.qrc_refund_button_confirm)
        footerContainer = view.findViewById(R.id.qrc_refund_info_container)
        toolbar = view.findViewById(R.id.toolbar)

        toolbar.setTitle(R.string.qrc_refunds_toolbar_title)

        // Uses the fragment's `layoutInflater` for item views; the adapter must exist before the
        // state observer below can fill the footer.
        adapter = Adapter(layoutInflater)
        footerContainer.adapter = adapter
        footerContainer.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        // Starts disabled, so nothing can be confirmed until a Ready state arrives.
        confirmRefundButton.isEnabled = false
        confirmRefundButton.setOnClickListener {
            viewModel.onConfirmClick(requireActivity())
        }

        toolbar.setNavigationOnClickListener { viewModel.onBackPressed() }

        // Tied to `viewLifecycleOwner`, so updates stop when the view is destroyed. States other
        // than Ready and Refunding leave the current UI unchanged.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is State.Ready -> onReady(state)
                is State.Refunding -> onRefunding(state)
                else -> {
                }
            }
        }
    }
}
