/*
 * Four payment step screens built on PaymentFragment. Each one inflates its layout, sends button
 * taps to viewIntent (Cancel, UploadSignature), and fills its views in the state callback for its
 * step (RequireSignature, WaitingCardRemoval, Failed, RequirementsDenied). The state callbacks
 * reach views through the nullable view, so a state that arrives while no view exists changes
 * nothing. RationaleFragment creates its RequirementRequestDispatcher in onViewCreated, and the
 * button listener that onRequirementsDenied sets later uses it. Each class has a companion Factory
 * that is itself a function returning a new instance.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.models.view.SignatureView
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RequirementRequestDispatcher

/**
 * The card holder signs on the screen. Confirm sends the signature to the payment; it is enabled
 * only once something is drawn, and Clear starts over.
 */
class SignatureFragment : PaymentFragment() {
    private lateinit var signatureView: SignatureView
    private lateinit var confirm: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.payment_fragment_signature, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        signatureView = view.findViewById(R.id.payment_signature_view)
        confirm = view.findViewById(R.id.payment_signature_confirm)
        // Confirm starts disabled because a new signature pad is empty. After that, the content
        // listener below enables it exactly when the pad reports it is not empty.
        confirm.isEnabled = false
        signatureView.setOnContentChangedListener { isEmpty: Boolean -> confirm.isEnabled = !isEmpty }
        view.findViewById<View>(R.id.payment_signature_clear).setOnClickListener { signatureView.clear() }
        confirm.setOnClickListener {
            // Confirm is disabled before sending so a second tap cannot upload the same signature
            // again. Only a later content change enables it again.
            confirm.isEnabled = false
            viewIntent(PaymentViewModel.ViewIntent.UploadSignature(signatureView.signature))
        }
        // Back does not pop the screen. It sends Cancel, and the payment model decides what comes
        // next.
        view.findViewById<View>(R.id.back_button).setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.Cancel) }
    }

    override fun onRequireSignature(state: PaymentViewModel.State.RequireSignature) {
        // Null parts are left out of the card line. For example, type "VISA", lastDigits "1234"
        // and no holder name give "VISA •••• 1234". An empty string is not null, so it would still
        // be joined.
        view?.findViewById<TextView>(R.id.payment_signature_card)?.text =
            listOfNotNull(state.cardInfo.cardType, state.cardInfo.lastDigits?.let { "•••• $it" }, state.cardInfo.cardHolderName).joinToString(" ")
    }

    /**
     * Because the companion object is a () -> SignatureFragment, the class name can be passed
     * wherever a fragment factory function is expected.
     */
    companion object Factory : () -> SignatureFragment {
        override fun invoke() = SignatureFragment()
    }
}

/** Asks to take the card out of the reader once the payment no longer needs it. */
class RemoveCardFragment : PaymentFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.payment_fragment_remove_card, container, false)

    override fun onWaitingCardRemoval(state: PaymentViewModel.State.WaitingCardRemoval) {
        // Shows the picture of the reader's model in the reader's own color, so the prompt matches
        // the device in hand.
        view?.findViewById<ImageView>(R.id.payment_remove_card_reader_image)
            ?.setImageResource(state.cardReaderInfo.model.toReaderResources(state.cardReaderInfo.color).image)
    }

    companion object Factory : () -> RemoveCardFragment {
        override fun invoke() = RemoveCardFragment()
    }
}

/**
 * Tells why the payment failed, with the reason's title and message. Closing goes through the
 * activity's back handling, which finishes it with the result already set.
 */
class PaymentFailedFragment : PaymentFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.payment_fragment_failed, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing goes through onBackPressed rather than finishing here, so the activity's back
        // handling decides how the screen closes.
        view.findViewById<View>(R.id.payment_failed_close).setOnClickListener { requireActivity().onBackPressed() }
    }

    override fun onFailed(state: PaymentViewModel.State.Failed) {
        view?.findViewById<TextView>(R.id.payment_failed_title)?.text = state.reason.title
        view?.findViewById<TextView>(R.id.payment_failed_message)?.text = state.reason.message
    }

    companion object Factory : () -> PaymentFailedFragment {
        override fun invoke() = PaymentFailedFragment()
    }
}

/**
 * Shows the first requirement the payment misses (permission, Bluetooth or location on, login)
 * with a button that asks for it. The payment goes on by itself once it is met.
 */
class RationaleFragment : PaymentFragment() {
    private lateinit var requirementRequestDispatcher: RequirementRequestDispatcher

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pairing_fragment_rationale, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dispatcher gets the application context, so it keeps no reference to this fragment's
        // activity.
        requirementRequestDispatcher = RequirementRequestDispatcher(requireContext().applicationContext)
        view.findViewById<View>(R.id.back_button).setOnClickListener { viewIntent(PaymentViewModel.ViewIntent.Cancel) }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results of permission requests made through fragment.requestPermissions arrive here.
        // Forwarding them lets the dispatcher log each result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        requirementRequestDispatcher.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onRequirementsDenied(state: PaymentViewModel.State.RequirementsDenied) {
        // Only the first missing requirement is shown. If the list is empty, or the view does not
        // exist yet, the screen stays as it is.
        val requirement = state.requirements.firstOrNull() ?: return
        val view = view ?: return
        val (image, title, description) = when (requirement) {
            Requirement.Authentication -> Triple(R.drawable.requirement_authentication_icon, R.string.login_title, R.string.login_subtitle)
            // The missing location permission and location being switched off share one screen.
            // The two Bluetooth cases below share an icon but have different texts.
            Requirement.FineLocationPermission, Requirement.LocationEnabled -> Triple(
                R.drawable.requirement_location_icon,
                R.string.permission_location_rationale_title,
                R.string.permission_location_rationale_description
            )
            Requirement.BluetoothEnabled -> Triple(
                R.drawable.requirement_bluetooth_icon,
                R.string.permission_bluetooth_rationale_turn_on_title,
                R.string.permission_bluetooth_rationale_turn_on_description
            )
            Requirement.BluetoothPermission -> Triple(
                R.drawable.requirement_bluetooth_icon,
                R.string.permission_bluetooth_rationale_title,
                R.string.permission_bluetooth_rationale_description
            )
        }
        view.findViewById<ImageView>(R.id.pairing_rationale_reader_image).setImageResource(image)
        view.findViewById<TextView>(R.id.pairing_rationale_title).setText(title)
        view.findViewById<TextView>(R.id.pairing_rationale_sub_title).setText(description)
        view.findViewById<Button>(R.id.pairing_rationale_button).apply {
            // Only Authentication gets the login label; every other requirement gets the
            // platform's OK.
            setText(if (requirement == Requirement.Authentication) R.string.login_button else android.R.string.ok)
            // The listener captures this requirement. A later state with a different first
            // requirement replaces the listener when this method runs again.
            setOnClickListener { requirementRequestDispatcher.request(this@RationaleFragment, requirement) }
        }
    }

    companion object Factory : () -> RationaleFragment {
        override fun invoke() = RationaleFragment()
    }
}
