/*
 * Displays PayPal QR code activation on top of the shared ActivationFragment layout and drives it
 * from the activity's view model. The fragment observes QrcActivationState and maps three states
 * to the base class's display hooks. User actions such as page swipes, switch toggles, the
 * activate button and bottom sheet expansion are passed straight to the view model. Link taps in
 * the bottom sheet are resolved by the view model and then opened by the base class.
 */
package com.zalsavel.android.qrc.paypal.ui.activation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.activation.ActivationFragment
import com.zalsavel.android.qrc.ui.activation.ActivationPagerContent
import com.zalsavel.android.qrc.ui.activation.QrcActivationBottomSheetContentView
import com.zalsavel.android.qrc.ui.activation.QrcActivationState
import com.zalsavel.android.qrc.ui.activation.QrcLinkType

internal class PayPalQrcActivationFragment : ActivationFragment() {

    /**
     * ownerProducer points at the activity, so this shares the instance created by
     * PayPalQrcActivationActivity, including its state.
     */
    private val viewModel: PayPalQrcActivationViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Lazy, so it is built on the first onCreateBottomSheetContentView call, once a context
     * exists. The body reads bottomSheetContentListener, which is declared later but is already
     * set by the time the lazy block runs.
     */
    private val bottomSheetContentView: QrcActivationBottomSheetContentView by lazy {
        val view = QrcActivationBottomSheetContentView.create(
            requireContext(),
            getString(fragmentResources.activationDetailsTitle),
            viewModel.detailsBody
        )
        view.setListener(this, bottomSheetContentListener)
        view
    }

    override val fragmentResources = PayPalActivationFragmentResources

    override val activationPagerContent: ActivationPagerContent
        get() = viewModel.activationPagerContent

    private val bottomSheetContentListener = object : QrcActivationBottomSheetContentView.Listener {
        override fun onLinkClick(type: QrcLinkType) {
            // The view model turns the link type into the value that onOpenLink opens.
            onOpenLink(viewModel.onLinkClick(type))
        }
    }

    private val observer = Observer<QrcActivationState> { state ->
        when (state) {
            is QrcActivationState.NotActivated -> onNotActivated(state.error)
            is QrcActivationState.Activating -> onActivating(state.subtitleStep)
            is QrcActivationState.Activated -> onActivated(state.enabled)
            else -> Unit
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewLifecycleOwner removes the observer when the view is destroyed, so a recreated view
        // does not add a second one.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    override fun onCreateBottomSheetContentView(): QrcActivationBottomSheetContentView = bottomSheetContentView

    /**
     * These overrides add no logic and only forward UI events to the shared view model.
     */
    override fun onActivateClicked() {
        viewModel.onActivateClick()
    }

    override fun onBottomSheetExpanded() {
        viewModel.onBottomSheetExpanded()
    }

    override fun onPageChanged(position: Int, isLastPage: Boolean) {
        viewModel.onPageChanged(position, isLastPage)
    }

    override fun onSwitchChanged(isChecked: Boolean) {
        viewModel.onSwitchChanged(isChecked)
    }
}
