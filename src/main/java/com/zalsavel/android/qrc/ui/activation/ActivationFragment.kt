/*
 * Hosts an activation screen: subclasses supply the resources, pager content and bottom-sheet
 * content, and react to switch, activate, expand and page events. onCreate picks a layout type
 * from the context. onCreateView inflates the matching layout, and onViewCreated wires the pager,
 * toolbar and header. It then places the header and content either in an animated bottom sheet or
 * in fixed containers under the pager. onActivating, onNotActivated and onActivated push
 * ScreenState values to the header and record the last one, so accessibility focus moves only on
 * particular transitions.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zalsavel.android.commons.accessibility.requestAccessibilityFocus
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.qrc.activation.QrcActivationFailureReason
import com.zalsavel.android.qrc.sdk.api.R
import com.zalsavel.android.qrc.ui.activation.ActivationBottomSheetHeaderView.ScreenState
import com.torlatro.android.sdk.core.requirements.Requirement
import com.torlatro.android.sdk.core.requirements.RequirementsFragment

internal abstract class ActivationFragment : Fragment() {

    private lateinit var pagerView: ActivationPagerView
    private lateinit var bottomSheetHeaderView: ActivationBottomSheetHeaderView
    private lateinit var bottomSheetContentView: View
    private lateinit var toolbar: Toolbar

    /**
     * Only assigned in the default layout; in the accessibility layout it stays null, so every
     * call on it uses a safe call and is skipped there.
     */
    private var bottomSheetView: ActivationBottomSheetView? = null

    abstract val fragmentResources: ActivationFragmentResources
    abstract val activationPagerContent: ActivationPagerContent
    abstract fun onCreateBottomSheetContentView(): View
    abstract fun onSwitchChanged(isChecked: Boolean)
    abstract fun onActivateClicked()
    abstract fun onBottomSheetExpanded()
    abstract fun onPageChanged(position: Int, isLastPage: Boolean)

    private fun onCreateBottomSheetHeaderView(): ActivationBottomSheetHeaderView =
        ActivationBottomSheetHeaderView.create(requireContext(), viewResources = fragmentResources)

    private val bottomSheetHeaderListener = object : ActivationBottomSheetHeaderView.Listener {

        override fun onEnableSwitchChanged(checked: Boolean) = ::onSwitchChanged.invoke(checked)
        // The subclass's onActivateClicked is not called directly; it runs only after the
        // requirements flow reports the location permission and location setting as granted.
        override fun onActivateClicked() = this@ActivationFragment.onRequestLocationPermission {
            this@ActivationFragment.onActivateClicked()
        }
    }

    private val bottomSheetViewListener = object : ActivationBottomSheetView.Listener {

        override fun onBottomSheetExpanded() = this@ActivationFragment.onBottomSheetExpanded()
    }

    /**
     * Must be set in onCreate before onCreateView and onViewCreated read it, otherwise the
     * lateinit access throws.
     */
    private lateinit var activationLayoutType: ActivationLayoutType

    /**
     * Null until the first onActivating, onNotActivated or onActivated call; it lets those methods
     * tell a transition (for example NotActivated to Activating) from a repeated state.
     */
    private var bottomSheetLastState: ScreenState? = null

    // -------------------------------------------------------------------------
    // Lifecycle Methods
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Chosen once here so the inflated layout and the setup branch in onViewCreated always
        // agree.
        activationLayoutType = requireContext().toLayoutType()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(
            when (activationLayoutType) {
                ActivationLayoutType.Default -> R.layout.activation_fragment
                ActivationLayoutType.Accessibility -> R.layout.activation_fragment_accessibility
            },
            container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        pagerView = view.findViewById(R.id.activation_pager_view)
        pagerView.setContent(activationPagerContent)
        pagerView.setListener(this, object : ActivationPagerView.Listener {
            override fun onPageChanged(position: Int, isLastPage: Boolean) {
                this@ActivationFragment.onPageChanged(position, isLastPage)
            }
        })

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.title = getString(fragmentResources.title)
        toolbar.setNavigationOnClickListener {
            requireActivity().finish()
        }

        // Created before the layout branch because both layouts place this same header instance,
        // just in different parents.
        bottomSheetHeaderView = onCreateBottomSheetHeaderView()
        bottomSheetHeaderView.setListener(this, bottomSheetHeaderListener)

        bottomSheetContentView = onCreateBottomSheetContentView()

        when (activationLayoutType) {
            ActivationLayoutType.Default -> setupDefaultLayout(view)
            ActivationLayoutType.Accessibility -> setupAccessibilityLayout(view)
        }
    }

    private fun setupDefaultLayout(view: View) {
        bottomSheetView = view.findViewById(R.id.activation_bottom_sheet)
        bottomSheetView?.setListener(this, bottomSheetViewListener)
        bottomSheetView?.setHeaderView(bottomSheetHeaderView)
        bottomSheetView?.setContentView(bottomSheetContentView)

        val loadAnimation: Animation =
            AnimationUtils.loadAnimation(requireContext(), R.anim.bottom_sheet_bounce)
        // A tension of 2.5 makes the bounce run past its end position before settling back.
        loadAnimation.interpolator = OvershootInterpolator(2.5f)
        bottomSheetView?.startAnimation(loadAnimation)
    }

    private fun setupAccessibilityLayout(view: View) {

        view.findViewById<ViewGroup>(R.id.activation_header_container).apply {
            addView(bottomSheetHeaderView)
        }

        view.findViewById<ViewGroup>(R.id.activation_content_container).apply {
            addView(bottomSheetContentView)
        }

        // Calculate pager height fixed and parent minus header
        view.findViewById<ViewGroup>(R.id.activation_scrollview).apply {
            // Posting defers the read until the scroll view has been laid out, so its height is
            // real; for example, a 1600px scroll view with a 400px header gives the pager 1200px.
            post {
                val headerHeight =
                    this@ActivationFragment.resources.getDimensionPixelSize(R.dimen.qrc_activation_header_height)
                pagerView.layoutParams.also { layoutParams ->
                    layoutParams.height = height - headerHeight
                }.also {
                    // Reassigning the layout params requests a new layout; changing the height
                    // field alone would not.
                    pagerView.layoutParams = it
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------------

    fun onActivating(subtitleStep: Int) {
        val activatingState = ScreenState.Activating(subtitleStep)
        bottomSheetHeaderView.setScreenState(activatingState)
        // Focus moves to the header only when activation starts from NotActivated; later
        // Activating calls with a new subtitle step update the text without grabbing focus again.
        if (bottomSheetLastState is ScreenState.NotActivated)
            bottomSheetHeaderView.post {
                bottomSheetHeaderView.requestAccessibilityFocus(removeParent = true)
            }
        bottomSheetLastState = activatingState
    }

    fun onNotActivated(error: QrcActivationFailureReason?) {
        val notActivatedState = ScreenState.NotActivated(error)
        bottomSheetHeaderView.setScreenState(notActivatedState)
        bottomSheetLastState = notActivatedState
    }

    fun onActivated(enabled: Boolean) {

        val activatedState = ScreenState.Activated(enabled)
        bottomSheetHeaderView.setScreenState(activatedState)

        // The activated announcement is spoken only on an Activating to Activated transition; a
        // first onActivated call (last state null) or a toggle of enabled updates silently.
        if (bottomSheetLastState is ScreenState.Activating)
            bottomSheetHeaderView.post {
                bottomSheetHeaderView.requestAccessibilityFocus(
                    getString(fragmentResources.activatedAnnouncement),
                    removeParent = true
                )
            }

        bottomSheetLastState = activatedState
    }

    fun onOpenLink(intent: Intent?) {
        // A null intent is ignored, so nothing is launched.
        intent?.let(::startActivity)
    }

    private fun onRequestLocationPermission(onGranted: () -> Unit) {
        with(parentFragmentManager) {

            // The class name serves as the tag so the result listener can find and pop this
            // fragment later.
            val tag = RequirementsFragment::class.java.name
            val requirementsFragment = RequirementsFragment.Builder()
                .requirement(Requirement.FineLocationPermission)
                .requirement(Requirement.LocationEnabled)
                .scope(Scope.Payment)
                .build()

            // The result listener is bound to this fragment's lifecycle. A bundle with no result
            // code reads as 0.
            setFragmentResultListener(RequirementsFragment.RESULT_TAG, this@ActivationFragment) { _, bundle ->
                val resultCode: Int = bundle.getInt(
                    RequirementsFragment.RESULT_EXTRA_CODE,
                    0
                )
                // The requirements fragment is removed from the back stack, if it is still
                // present, before the result is acted on.
                if (findFragmentByTag(tag) != null) popBackStackImmediate()
                if (resultCode == RequirementsFragment.RESULT_CODE_GRANTED) {
                    onGranted()
                }
            }

            // The fragment is added over the activity's root content view and put on the back
            // stack so popBackStackImmediate can remove it. commitAllowingStateLoss lets the
            // commit go through even after state has been saved.
            beginTransaction()
                .add(android.R.id.content, requirementsFragment, tag)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }
}
