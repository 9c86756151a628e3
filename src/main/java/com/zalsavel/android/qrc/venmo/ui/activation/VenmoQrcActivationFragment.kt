/*
 * Shows the single Venmo activation page and its bottom sheet, and passes user actions to the
 * shared view model. Those actions are activating, expanding the sheet, toggling the switch and
 * clicking links. States from the view model are rendered through the base class handlers. The
 * view model comes from the activity's store with no factory, so it relies on the activity having
 * created it first, which the activity does in onCreate.
 */
package com.zalsavel.android.qrc.venmo.ui.activation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.activation.ActivationFragment
import com.zalsavel.android.qrc.ui.activation.ActivationPagerContent
import com.zalsavel.android.qrc.ui.activation.ActivationPagerItem
import com.zalsavel.android.qrc.ui.activation.QrcActivationBottomSheetContentView
import com.zalsavel.android.qrc.ui.activation.QrcActivationState
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.venmo.sdk.R

internal class VenmoQrcActivationFragment : ActivationFragment() {

    private val viewModel by createViewModelLazy<VenmoQrcActivationViewModel>(
        viewModelClass = VenmoQrcActivationViewModel::class,
        storeProducer = { requireActivity().viewModelStore }
    )

    /**
     * Only NotActivated, Activating and Activated are rendered; any other state is ignored here.
     */
    private val observer = Observer<QrcActivationState> {
        when (it) {
            is QrcActivationState.NotActivated -> onNotActivated(it.error)
            is QrcActivationState.Activating -> onActivating(it.subtitleStep)
            is QrcActivationState.Activated -> onActivated(it.enabled)
            else -> {
                /* Do nothing */
            }
        }
    }

    /**
     * Provides the string ids the bottom sheet uses for its title and body.
     */
    override val fragmentResources = VenmoActivationFragmentResources

    /**
     * A getter, so each access builds a new single-item list.
     */
    override val activationPagerContent get() =
        ActivationPagerContent(
            listOf(
                ActivationPagerItem(
                    R.string.venmo_qrc_activation_image_text,
                    R.drawable.venmo_qrc_activation
                )
            )
        )

    /**
     * Nothing to do, as there is only one page.
     */
    override fun onPageChanged(position: Int, isLastPage: Boolean) {}

    override fun onActivateClicked() {
        viewModel.onActivateClick()
    }

    override fun onBottomSheetExpanded() {
        viewModel.onBottomSheetExpanded()
    }

    /**
     * Lazy, so the context and strings are resolved only when the base class asks for the sheet,
     * once the fragment is attached. The same view is reused afterwards.
     */
    private val bottomSheetContentView: QrcActivationBottomSheetContentView by lazy {
        QrcActivationBottomSheetContentView.create(
            context = requireContext(),
            activationDetailTitle = getString(fragmentResources.activationDetailsTitle),
            activationDetailBody = getString(fragmentResources.activationDetailsBody)
        ).apply {
            // bottomSheetContentListener is declared below but is set at construction, so it is
            // already initialized when this lazy block runs.
            setListener(this@VenmoQrcActivationFragment, bottomSheetContentListener)
        }
    }

    override fun onCreateBottomSheetContentView() = bottomSheetContentView

    private val bottomSheetContentListener = object : QrcActivationBottomSheetContentView.Listener {
        // The view model turns the link type into whatever onOpenLink opens.
        override fun onLinkClick(type: QrcLinkType) = onOpenLink(viewModel.onLinkClick(type))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // is not doubled when the view is recreated.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    override fun onSwitchChanged(isChecked: Boolean) {
        viewModel.onSwitchChanged(isChecked)
    }
}
