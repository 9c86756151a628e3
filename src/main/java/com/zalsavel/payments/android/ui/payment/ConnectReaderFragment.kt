/*
 * Shows the screen asking the user to connect a card reader during a payment. When the view is
 * created, it announces the insert-reader text through the accessibility manager. It wires the
 * back button to a payment Cancel intent and the connect button to the card readers activity. The
 * enter transition is started from onConnectReader when the ConnectReader state is delivered.
 */
package com.zalsavel.payments.android.ui.payment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager

import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.readers.CardReadersActivity

import java.util.concurrent.TimeUnit

class ConnectReaderFragment : PaymentFragment() {

    override fun onConnectReader(state: PaymentViewModel.State.ConnectReader) {
        startPostponedEnterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Enter transition is released when the state arrives or after the timeout
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.payment_fragment_connect_card_reader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager)?.let { service ->
            service.announceText(getString(R.string.insert_card_reader_text))
        }
        // Back sends a PaymentViewModel Cancel intent through viewIntent, not through the
        // activity's onBackPressed route with its confirmation logic.
        view.findViewById<View>(R.id.back_button).setOnClickListener {
            viewIntent(PaymentViewModel.ViewIntent.Cancel)
        }
        view.findViewById<View>(R.id.payment_connect_card_reader_button).setOnClickListener {
            startActivity(CardReadersActivity.newIntent(requireContext(), true))
        }
    }

    /**
     * Implementing () -> ConnectReaderFragment lets the companion itself serve as the factory in a
     * FragmentContainer, and each call makes a new fragment.
     */
    companion object Factory : () -> ConnectReaderFragment {

        override fun invoke() = ConnectReaderFragment()
    }
}
