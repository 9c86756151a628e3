/*
 * Renders the PIN entry screen. It shows the amount, the installments and an optional bypass hint,
 * and a row of six dot views that follows the digit count in each PinEntrance state. onViewCreated
 * finds the views, clears the cached amount and bypass flag, and builds two animated drawables, so
 * it must run before onPinEntrance. The first state after onCreate releases the postponed enter
 * transition and skips the digit animations. Later states animate the dot for the newest digit.
 * Once more than four digits are entered, they also animate the bullet row's layout change.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrencyAsOttoAmount
import com.zalsavel.ui.components.totalamount.OttoTotalAmountComponent
import java.util.concurrent.TimeUnit

internal class PinFragment : PaymentFragment() {
    companion object Factory : () -> PinFragment {
        override fun invoke(): PinFragment = PinFragment()
    }

    /**
     * Set in onCreate and cleared by the first onPinEntrance, so only that first state releases
     * the postponed transition and every later state takes the animation branch.
     */
    private var isAnimationPostpned = false

    /**
     * Last amount written to the views. The value -1 marks that nothing has been rendered yet.
     */
    private var amount: Long = -1

    /**
     * Null means no state has been rendered, so the first comparison with a non-null Boolean
     * always differs.
     */
    private var canSkipPinEntrance: Boolean? = null

    private lateinit var viewAmount: OttoTotalAmountComponent

    private lateinit var installmentsOptionView: TextView

    private lateinit var paymentPinView: View

    private lateinit var pinByPass: TextView

    private lateinit var pinBullets: ViewGroup
    /**
     * Six dots in order: index i stands for digit i + 1.
     */
    private lateinit var pinDots: Array<ImageView>
    /**
     * One drawable instance shared by dots 1 to 4. It is placed on whichever of those dots holds
     * the newest digit.
     */
    private var pinBulletFillAnimation: AnimatedVectorDrawableCompat? = null
    private var pinBulletAppearAnimation: AnimatedVectorDrawableCompat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The enter transition waits for the first PinEntrance state, or for one second at most.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        isAnimationPostpned = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.payment_fragment_pin, container, false)
    }

    override fun onPinEntrance(state: PaymentViewModel.State.PinEntrance) {
        // Only rebuild the amount and spoken description when the amount or the bypass option
        // changes. The field starts at -1, so the first state always sets them.
        if (amount != state.info.amount || canSkipPinEntrance != state.canSkipPinEntrance) {
            viewAmount.setOttoAmount(formatCurrencyAsOttoAmount(state.info.currency, state.info.amount))

            // Spoken amount in major units, e.g. amount 1250 with currency EUR gives "12.5 EUR",
            // because the value is divided by 100.0 as a Double.
            val amount = "${state.info.amount / 100.0} ${state.info.currency}"
            val pin = getString(R.string.waiting_for_pin)
            val pinBypass = if (state.canSkipPinEntrance) {
                // Reuses the visible bypass text for speech and swaps the special glyph character
                // for the spoken OK-button label.
                pinByPass.text.toString()
                    .replace("\uf041", getString(R.string.speech_pin_ok_button), false)
            } else {
                ""
            }

            // When bypass is unavailable, pinBypass is empty and the description ends in " , ".
            val description = "$amount , $pin , $pinBypass"

            viewAmount.setAmountGroupContentDescription(description)
            paymentPinView.contentDescription = description

            this.amount = state.info.amount
            canSkipPinEntrance = state.canSkipPinEntrance
        }

        // The installments line is shown only when formatInstallments returns non-null text, and
        // is removed from layout otherwise.
        formatInstallments(state.info)?.also {
            installmentsOptionView.text = it
            installmentsOptionView.visibility = View.VISIBLE
        } ?: run {
            installmentsOptionView.visibility = View.GONE
        }

        // INVISIBLE rather than GONE keeps the space of the bypass text, so the layout does not
        // jump when it toggles.
        pinByPass.visibility = if (state.canSkipPinEntrance) View.VISIBLE else View.INVISIBLE

        // Dot i is filled when i < digits. Dots 1 to 4 are always visible, while dots 5 and 6
        // appear only once reached. For example, digits = 5 fills indices 0 to 4, shows index 4
        // and hides index 5.
        val states = pinDots.mapIndexed { index, animator ->
            val pinResource = if (index < state.digits) {
                R.drawable.payment_pin_bullet_filled
            } else {
                R.drawable.payment_pin_bullet_empty
            }

            val visible = !(index >= 4 && index >= state.digits)

            Triple(animator, pinResource, visible)
        }

        for ((animationView, entryDrawable, visible) in states) {
            // Every dot is reset to a static drawable on each state. The branch below then swaps
            // the newest dot for an animated one.
            animationView.setImageDrawable(VectorDrawableCompat.create(resources, entryDrawable, null))
            animationView.visibility = if (visible) View.VISIBLE else View.GONE
        }

        if (isAnimationPostpned) {
            startPostponedEnterTransition()
            isAnimationPostpned = false
        } else {
            // Animate digit rendering
            if (state.digits > 0 && state.digits <= pinDots.size) {
                // Digits 1 to 4 land on already visible dots and only fill in. Digits 5 and 6 land
                // on dots that were GONE, so they use the appear-and-fill animation. For example,
                // digits = 5 starts pinBulletAppearAnimation on pinDots[4].
                val drawable = if (state.digits < 5) pinBulletFillAnimation else pinBulletAppearAnimation
                pinDots[(state.digits - 1)].setImageDrawable(drawable)
                drawable?.start()
            }

            // Animate the bullets when more than 4 digits are entered
            if (state.digits > 4) {
                // Showing dot 5 or 6 changes the bounds of the other dots. The delayed transition
                // animates that layout change for the dots only, over the resource duration.
                val transition = TransitionSet().apply {
                    addTransition(ChangeImageTransform())
                    addTransition(ChangeBounds())
                    duration = resources.getInteger(R.integer.payment_pin_bullets_animation_duration).toLong()

                    for (animationView in pinDots) {
                        addTarget(animationView)
                    }
                }

                TransitionManager.beginDelayedTransition(pinBullets, transition)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cleared on every new view, so the first state after the view is recreated rebuilds the
        // amount and description.
        amount = -1
        canSkipPinEntrance = null
        viewAmount = view.findViewById(R.id.payment_pin_amount)
        installmentsOptionView = view.findViewById(R.id.payment_pin_installment_option)
        pinByPass = view.findViewById(R.id.payment_pin_bypass_text)
        paymentPinView = view.findViewById(R.id.payment_pin_view)
        // The bypass hint comes from an HTML string resource and is stored as a spannable, so its
        // markup styling is kept.
        val html = SpannableStringBuilder(Html.fromHtml(getString(R.string.pin_bypass_supported)))
        pinByPass.setText(html, TextView.BufferType.SPANNABLE)

        pinBullets = view.findViewById(R.id.payment_pin_bullets)
        pinDots = arrayOf(
            view.findViewById(R.id.payment_pin_entry_dot_1),
            view.findViewById(R.id.payment_pin_entry_dot_2),
            view.findViewById(R.id.payment_pin_entry_dot_3),
            view.findViewById(R.id.payment_pin_entry_dot_4),
            view.findViewById(R.id.payment_pin_entry_dot_5),
            view.findViewById(R.id.payment_pin_entry_dot_6)
        )

        // Both drawables are built once per view and reused across states, instead of being
        // created for each digit.
        pinBulletFillAnimation =
            AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.payment_pin_bullet_fill_in_animation)
        pinBulletAppearAnimation =
            AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.payment_pin_bullet_appear_and_fill_in_animation)

        view.findViewById<ImageView>(R.id.back_button)
            .setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.Cancel) }
    }
}
