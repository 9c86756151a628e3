/*
 * Shows the payment step where the user picks a card account type, an installment count, or both,
 * and sends the chosen option back to the view model. onSelectInstallment counts the distinct card
 * types and installment counts among the options, picks one of three list builders, and binds the
 * result to an Adapter. The Adapter's two-column grid gives headers and full-size buttons both
 * columns and split-payment buttons one. onViewCreated must run before onSelectInstallment,
 * because it sets the lateinit list and totalAmount fields. As the app bar collapses, the total
 * amount's auto-size text shrinks.
 */
package com.zalsavel.payments.android.ui.payment

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency
import java.util.concurrent.TimeUnit
import kotlin.math.abs

internal class InstallmentsFragment : PaymentFragment() {

    /**
     * Renders a fixed list of Items and calls onSelect with a row's InstallmentOption when that
     * row is clicked.
     */
    class Adapter(
        val context: Context,
        val items: List<Item>,
        val onSelect: (InstallmentOption) -> Unit
    ) : RecyclerView.Adapter<Adapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val content: TextView = view.findViewById(R.id.content)
        }

        /**
         * Each subclass's viewType number (0, 1, 2) must match the branches in getSpanSize and
         * onCreateViewHolder, which throw AssertionError on any other value.
         */
        sealed class Item(val viewType: Int) {
            class FullSizeButton(
                val option: InstallmentOption,
                val text: CharSequence,
                val textType: TextView.BufferType = TextView.BufferType.NORMAL
            ) : Item(0)

            class HalfSizeButton(
                val option: InstallmentOption,
                val text: CharSequence,
                val textType: TextView.BufferType = TextView.BufferType.NORMAL
            ) : Item(1)

            class SectionHeader(
                val text: CharSequence,
                val textType: TextView.BufferType = TextView.BufferType.NORMAL
            ) : Item(2)
        }

        /**
         * The span size is looked up from the row's view type. Headers and full-size buttons fill
         * a row alone, while half-size buttons sit two per row: three split options take two rows,
         * the last one half empty.
         */
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(this.context, 2).also {
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return when (getItemViewType(position)) {
                        0 -> 2
                        1 -> 1
                        2 -> 2
                        else -> throw AssertionError("Unknown viewType ${getItemViewType(position)}")
                    }
                }
            }
        }

        /**
         * The listener is reset on every bind, so a recycled view always reports the option of the
         * row it now shows.
         */
        private fun onButton(content: TextView, text: CharSequence, textType: TextView.BufferType, option: InstallmentOption) {
            content.setOnClickListener { onSelect(option) }
            content.setText(text, textType)
        }

        private fun onHeader(content: TextView, text: CharSequence, textType: TextView.BufferType) {
            content.setText(text, textType)
        }

        override fun getItemCount(): Int =
            items.size

        override fun getItemViewType(position: Int): Int =
            items[position].viewType

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (val item = items[position]) {
                is Item.FullSizeButton -> onButton(holder.content, item.text, item.textType,item.option)
                is Item.HalfSizeButton -> onButton(holder.content, item.text, item.textType, item.option)
                is Item.SectionHeader -> onHeader(holder.content, item.text, item.textType)
            }
        }

        /**
         * Both button types inflate the same layout. Their width differs only through the span
         * size from layoutManager.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layoutRes = when (viewType) {
                0 -> R.layout.payment_item_installment_option
                1 -> R.layout.payment_item_installment_option
                2 -> R.layout.payment_item_installment_header
                else -> throw AssertionError("Unknown viewType $viewType")
            }
            return ViewHolder(View.inflate(context, layoutRes, null))
        }
    }

    private lateinit var list: RecyclerView
    private lateinit var totalAmount: TextView

    /**
     * Used when all options share one installment count. first throws NoSuchElementException if
     * there is no Debit option or no Credit option.
     */
    private fun onSelectAccount(options: List<InstallmentOption>): List<Adapter.Item> {
        return buildList {
            add(Adapter.Item.SectionHeader(getString(R.string.one_installment)))

            val debitOption = options.first { it.cardType == CardType.Debit }
            add(Adapter.Item.FullSizeButton(debitOption, getString(R.string.account_type_selection_debit)))

            val creditOption = options.first { it.cardType == CardType.Credit }
            add(Adapter.Item.FullSizeButton(creditOption, getString(R.string.account_type_selection_credit)))
        }
    }

    private fun onSelectAccountAndInstallments(info: TransactionInfo, options: List<InstallmentOption>): List<Adapter.Item> {
        return buildList {
            add(Adapter.Item.SectionHeader(getString(R.string.one_installment)))

            // Needs a one-installment option for both Debit and Credit, or first throws.
            val debitOption = options.first { it.cardType == CardType.Debit && it.installments == 1 }
            add(Adapter.Item.FullSizeButton(debitOption, getString(R.string.account_type_selection_debit)))

            val creditOption = options.first { it.cardType == CardType.Credit && it.installments == 1 }
            add(Adapter.Item.FullSizeButton(creditOption, getString(R.string.account_type_selection_credit)))

            add(Adapter.Item.SectionHeader(getString(R.string.installments_title)))
            // Every option with more than one installment becomes a half-size button, whatever its
            // card type, and keeps the order of options.
            addAll(options.filter { it.installments > 1 }
                .map {
                    // The per-installment amount is the total divided by the count: an amount of
                    // 300 over 3 installments gives 100 before currency formatting.
                    val amount = formatCurrency(info.currency, info.amount / it.installments)
                    val word = "${it.installments} x "
                    val html = word + amount
                    Adapter.Item.HalfSizeButton(
                        option = it,
                        text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
                            .apply {
                                val color = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textSecondary))
                                // The span starts after the prefix, so with the text "3 x " it
                                // starts at index 4 and colors only the formatted amount in the
                                // secondary color.
                                setSpan(color, word.length, html.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            },
                        textType = TextView.BufferType.SPANNABLE
                    )
                }
            )
        }
    }

    /**
     * Used when there is only one card type: the single-installment option becomes a full-size
     * button above the split options.
     */
    private fun onSelectInstallments(info: TransactionInfo, options: List<InstallmentOption>): List<Adapter.Item> {
        return buildList {
            val oneInstallmentOption = options.first { it.installments == 1 }
            add(Adapter.Item.FullSizeButton(oneInstallmentOption, getString(R.string.one_installment)))

            add(Adapter.Item.SectionHeader(getString(R.string.installments_title)))
            addAll(options.filter { it.installments > 1 }
                .map {
                    val amount = formatCurrency(info.currency, info.amount / it.installments)
                    val word = "${it.installments} x "
                    val html = word + amount
                    Adapter.Item.HalfSizeButton(
                        option = it,
                        text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY))
                            .apply {
                                val color = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.textSecondary))
                                setSpan(color, word.length, html.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                            },
                        textType = TextView.BufferType.SPANNABLE
                    )
                }
            )
        }
    }


    /**
     * Each flag is true when the options hold more than one distinct value. For example, Debit/1,
     * Credit/1 and Credit/3 set both flags. Debit/1 and Debit/3 set only isInstallments. A single
     * option, or options that all share one card type and one count, are rejected with
     * AssertionError.
     */
    override fun onSelectInstallment(state: PaymentViewModel.State.SelectInstallment) {
        val isAccount = state.options.map { it.cardType }.distinct().size > 1
        val isInstallments = state.options.map { it.installments }.distinct().size > 1

        val items = when {
            isAccount && isInstallments -> onSelectAccountAndInstallments(state.info, state.options)
            !isAccount && isInstallments -> onSelectInstallments(state.info, state.options)
            isAccount && !isInstallments -> onSelectAccount(state.options)
            !isAccount && !isInstallments -> throw AssertionError("Not supported state")
            else -> throw AssertionError("Not supported state")
        }

        totalAmount.text = formatCurrency(state.info.currency, state.info.amount)

        // A new adapter and layout manager are built for every state. A click sends
        // SelectInstallment with the tapped option to the view model.
        val adapter = Adapter(requireContext(), items) {
            viewIntent(PaymentViewModel.ViewIntent.SelectInstallment(it))
        }

        list.layoutManager = adapter.layoutManager
        list.adapter = adapter
        // Ends the postponement begun in onCreate once the list content is in place.
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until onSelectInstallment resumes it or one second passes,
        // whichever comes first.
        postponeEnterTransition(1L, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payment_fragment_installments, container, false)
    }

    /**
     * The maximum auto-size is the target clamped to the range min+1 through max, with all values
     * truncated to whole pixels. For example, with min 20, max 40 and target 10, the text may size
     * between 20 and 21 px.
     */
    private fun TextView.setAutoSizeText(min: Float, max: Float, target: Float) {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            this,
            min.toInt(),
            target.toInt().coerceIn(min.toInt() + 1, max.toInt()),
            1, // step granularity
            TypedValue.COMPLEX_UNIT_PX
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        list = view.findViewById(R.id.listInstallmentsOptions)
        totalAmount = view.findViewById(R.id.totalAmount)

        // Reads a float out of an integer resource through TypedValue, resolving references. It is
        // the share of the fragment's height given to the toolbar.
        val guidelineRatio = TypedValue().also {
            requireContext().resources.getValue(R.integer.guide_line_outer_area_bottom, it, true)
        }.float

        val maxFontSize = requireContext().resources.getDimension(R.dimen.installments_font_size_max)
        val minFontSize = requireContext().resources.getDimension(R.dimen.installments_font_size_min)

        val totalHeader = view.findViewById<TextView>(R.id.totalHeader)
        val appBarLayout: AppBarLayout = view.findViewById(R.id.appBarLayout)
        val collapsingToolbar = view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbar)
        val backButton = view.findViewById<View>(R.id.backButton)

        val interpolator = FastOutLinearInInterpolator()

        // verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses,
        // so range is the scroll distance still left before full collapse.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val currentCollapse = abs(verticalOffset.toFloat())
            val range = appBarLayout.totalScrollRange - currentCollapse
            // The header text shows only while at least 1.25 back-button heights of collapse
            // remain. With a 40 px button, that threshold is 50 px.
            val rangeToShowHeaderText = backButton.height * 1.25f
            when {
                range >= rangeToShowHeaderText -> {
                    totalHeader.visibility = View.VISIBLE
                    totalAmount.setAutoSizeText(minFontSize, maxFontSize, maxFontSize)
                }
                else -> {
                    totalHeader.visibility = View.INVISIBLE
                    // Below the threshold, the fraction range/threshold goes through the ease-in
                    // curve before scaling maxFontSize. For example, 25 of 50 px gives 0.5 into
                    // the curve, and the result is then clamped by setAutoSizeText.
                    totalAmount.setAutoSizeText(minFontSize, maxFontSize, interpolator.getInterpolation(range / rangeToShowHeaderText) * maxFontSize)
                }
            }
        })

        backButton.setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }

        // Posted so that view.height has been measured. The toolbar height is then set to
        // guidelineRatio times the fragment's height.
        view.post {
            val lp = collapsingToolbar.layoutParams
            lp.height = (view.height * guidelineRatio).toInt()
            collapsingToolbar.layoutParams = lp
            collapsingToolbar.requestLayout()
        }
    }

    /**
     * Because the companion implements the function type, Factory itself can be passed wherever a
     * () -> InstallmentsFragment is expected.
     */
    companion object Factory : () -> InstallmentsFragment {
        override fun invoke(): InstallmentsFragment = InstallmentsFragment()
    }
}
