/*
 * Shows a spinner with a title and subtitle for the in-progress stages of a QR payment, and
 * controls which of them accessibility services can reach. The views are looked up and the spinner
 * is started in onViewCreated, so setState only works after that. setState sends Starting, Scanned
 * and Authorizing to handlers that set text, visibility and accessibility importance, then let the
 * postponed enter transition run. Subclasses provide the strings through fragmentResources. The
 * focus flags live in a view model scoped to the activity, so they are shared with anything else
 * using that activity's instance.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
import android.view.View.IMPORTANT_FOR_ACCESSIBILITY_YES
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.zalsavel.android.commons.accessibility.requestAccessibilityFocus as requestA11yFocus
import com.zalsavel.android.qrc.sdk.api.R
import java.util.concurrent.TimeUnit

internal abstract class LoadingFragment : Fragment() {

    private val a11yViewModel: A11yPaymentViewModel by viewModels({ requireActivity() })

    private lateinit var titleText: TextView

    private lateinit var subTitleText: TextView

    private lateinit var icon: ImageView

    private var progressIcon: CircularProgressDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The enter transition waits until a handler calls startPostponedEnterTransition, or one
        // second passes, whichever comes first.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.qrc_payment_loading_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Stops the spinner animation once its view is gone; onViewCreated builds a new drawable
        // each time.
        progressIcon?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleText = view.findViewById(R.id.qrc_payment_loading_title)
        subTitleText = view.findViewById(R.id.qrc_payment_loading_sub_title)
        icon = view.findViewById(R.id.qrc_payment_loading_icon)

        // The stroke width and colour come from resources, so themes or configurations can change
        // them.
        progressIcon = CircularProgressDrawable(requireContext()).apply {
            strokeWidth = resources.getDimension(R.dimen.qrc_payment_loading_stroke_width)
            setColorSchemeColors(ResourcesCompat.getColor(resources, R.color.actionPrimaryBackgroundDefault, null))
            start()
        }

        icon.setImageDrawable(progressIcon)
    }

    /**
     * Any state other than these three is ignored. Calling this before onViewCreated throws,
     * because the lateinit views are not set yet.
     */
    fun setState(state: QrcPaymentState) {
        when (state) {
            is QrcPaymentState.Starting -> onStarting(state)
            is QrcPaymentState.Scanned -> onScanned(state)
            is QrcPaymentState.Authorizing -> onAuthorizing(state)
        }
    }

    /**
     * Subclasses provide the string resources for the texts. They are read each time a state is
     * handled.
     */
    abstract val fragmentResources: LoadingFragmentResources

    private fun onAuthorizing(state: QrcPaymentState.Authorizing) {
        // The icon is hidden from accessibility so that the title is the element that gets
        // announced and focused.
        icon.contentDescription = null
        icon.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        titleText.apply {
            setText(fragmentResources.inProgress)
            contentDescription = getString(fragmentResources.inProgress)
            visibility = VISIBLE
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        }

        subTitleText.apply {
            setText(fragmentResources.pleaseWait)
            visibility = VISIBLE
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        }

        startPostponedEnterTransition()
        // Focus runs through a delayed post, so it happens after this handler returns.
        requestInitialAuthorizingFocus()
    }

    private fun onScanned(state: QrcPaymentState.Scanned) {
        icon.contentDescription = null
        icon.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

        titleText.apply {
            setText(fragmentResources.scanned)
            contentDescription = getString(fragmentResources.scanned)
            visibility = VISIBLE
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        }

        subTitleText.apply {
            // INVISIBLE keeps the subtitle's layout space, so the title does not move when the
            // subtitle hides or shows.
            visibility = INVISIBLE
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        startPostponedEnterTransition()
        requestInitialScannedFocus()
    }

    private fun onStarting(state: QrcPaymentState.Starting) {
        // While starting, the icon's description is the only thing announced, because both texts
        // are hidden and excluded.
        icon.contentDescription = getString(R.string.qrc_payment_accessibility_loading_qr_code)
        icon.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES

        titleText.apply {
            visibility = INVISIBLE
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        subTitleText.apply {
            visibility = INVISIBLE
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        startPostponedEnterTransition()
    }

    // Focus is moved to the title only once per state, tracked in the shared view model
    private fun requestInitialAuthorizingFocus(): Boolean = titleText.postDelayed({
        // The flag is checked when the runnable runs, not when it is posted. Two quick calls both
        // post, but only the first one to run moves focus.
        if (a11yViewModel.isAuthorizingFocused) return@postDelayed

        a11yViewModel.isAuthorizingFocused = true
        titleText.requestA11yFocus()
    }, 100)

    private fun requestInitialScannedFocus(): Boolean = titleText.postDelayed({
        if (a11yViewModel.isScannerFocused) return@postDelayed

        a11yViewModel.isScannerFocused = true
        titleText.requestA11yFocus()
    }, 100)
}
