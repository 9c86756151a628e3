/*
 * Drives the card reader bonding screen. It watches the activity-scoped view model's state and
 * switches between the connecting, finalizing and stop-advertise view groups, animating each
 * switch with a transition inflated once in onCreate. While the shared element enter transition
 * plays, the state change is saved in postponedTransition and run by the enter transition's
 * listener when it ends or is cancelled. Each state also names the reader image and the animated
 * background after the device address, records those names in sharedElementTags, sets the toolbar
 * title and image, and then lets the postponed fragment enter transition start.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.android.commons.accessibility.getAccessibilityManager
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

internal class BondingFragment : Fragment(), TransitionController {

    companion object {
        /**
         * Takes no arguments; the screen's content comes only from the shared view model state.
         */
        fun newInstance(): Fragment = BondingFragment()
    }

    /**
     * Scoped to the activity, so this fragment reads the same view model instance as other
     * fragments hosted by that activity.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * A set, so repeated states for the same device add each transition name only once.
     */
    override val sharedElementTags: MutableSet<String> = mutableSetOf()

    private lateinit var contentRoot: ConstraintLayout
    private lateinit var readerImage: ImageView
    private lateinit var connectingGroup: Group
    private lateinit var finalizingGroup: Group
    private lateinit var stopAdvertiseGroup: Group
    private lateinit var doneButton: Button
    private lateinit var animatedBackground: View
    private lateinit var dimBackground: View
    private lateinit var toolbar: Toolbar

    private lateinit var connectingTransition: Transition
    private lateinit var finalizingTransition: Transition
    private lateinit var finalizingReverseTransition: Transition
    private lateinit var stopAdvertiseTransition: Transition

    /**
     * True from onSetupEnterTransition until the shared element enter transition ends or is
     * cancelled; while true, state changes are queued instead of animated.
     */
    private var isTransitionPostponed: Boolean = false
    /**
     * Holds only the most recent queued state change, because each new state replaces the lambda
     * before it runs.
     */
    private var postponedTransition: (() -> Unit)? = null

    // Runs the state transition that was queued while the shared element enter transition was playing
    private val postponedTransitionListener = object : TransitionListenerAdapter() {
        override fun onTransitionEnd(transition: Transition) {
            super.onTransitionEnd(transition)
            performPostponedTransition()
        }

        override fun onTransitionCancel(transition: Transition) {
            super.onTransitionCancel(transition)
            performPostponedTransition()
        }

        // Hides the backgrounds that took part in the shared element animation, runs the queued
        // state change if there is one, and then clears the flag so later states animate at once.
        private fun performPostponedTransition() {
            dimBackground.visibility = View.INVISIBLE
            animatedBackground.visibility = View.INVISIBLE

            postponedTransition?.invoke()
            postponedTransition = null
            isTransitionPostponed = false
        }
    }

    /**
     * States other than the three bonding-related ones are ignored, so the groups keep their
     * current visibility.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        when (state) {
            is ReadersSettingsViewModel.State.Bonding -> onBonding(state)
            is ReadersSettingsViewModel.State.FinalizingBonding -> onFinalizingBonding(state)
            is ReadersSettingsViewModel.State.AdvertisingStopNeeded -> onAdvertisingStopNeeded(state)
            else -> Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = TransitionInflater.from(requireContext())

        // Inflated once and reused for every state change, so repeated states share these
        // Transition instances.
        connectingTransition = inflater.inflateTransition(R.transition.pairing_bonding_inner_connecting_animation)
        finalizingTransition = inflater.inflateTransition(R.transition.pairing_bonding_inner_finalizing_animation)
        finalizingReverseTransition = inflater.inflateTransition(R.transition.pairing_bonding_inner_finalizing_reverse_animation)
        stopAdvertiseTransition = inflater.inflateTransition(R.transition.pairing_bonding_inner_stop_advertise_animation)

        exitTransition = inflater.inflateTransition(R.transition.pairing_bonding_exit_animation)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.pairing_fragment_bonding, container, false)

    override fun onSetupEnterTransition(origin: Class<out Fragment>) {
        super.onSetupEnterTransition(origin)

        val inflater = TransitionInflater.from(requireContext())
        // The shared enter animation depends on the previous screen: one resource for
        // ScanningFragment and another for every other origin. Either way, the same listener
        // releases the queued state change.
        if (origin == ScanningFragment::class.java) {
            sharedElementEnterTransition =
                inflater.inflateTransition(R.transition.pairing_bonding_enter_shared_animation)
                    .addListener(postponedTransitionListener)
        } else {
            sharedElementEnterTransition =
                inflater.inflateTransition(R.transition.pairing_bonding_code_enter_shared_animation)
                    .addListener(postponedTransitionListener)
        }
        // Set after the transition is configured, so any state delivered before the enter
        // animation finishes is queued.
        isTransitionPostponed = true
    }

    override fun onSetupExitTransition(destination: Class<out Fragment>) {
        super.onSetupExitTransition(destination)

        // Hides both backgrounds so they are not visible during the exit animation. This needs the
        // view to exist, because these fields are only set in onViewCreated.
        dimBackground.visibility = View.INVISIBLE
        animatedBackground.visibility = View.INVISIBLE
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Holds the enter animation until prepareSharedElementTransition calls
        // startPostponedEnterTransition. If no bonding state arrives, the fragment framework
        // starts it anyway after one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        contentRoot = view.findViewById(R.id.pairing_bonding_content)
        readerImage = view.findViewById(R.id.pairing_bonding_reader_image)
        connectingGroup = view.findViewById(R.id.pairing_bonding_connecting_group)
        finalizingGroup = view.findViewById(R.id.pairing_bonding_finalizing_group)
        stopAdvertiseGroup = view.findViewById(R.id.pairing_bonding_stop_advertise_group)
        doneButton = view.findViewById(R.id.pairing_bonding_stop_advertise_button)
        animatedBackground = view.findViewById(R.id.pairing_bonding_animated_background)
        dimBackground = view.findViewById(R.id.pairing_bonding_dim_background)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // All three groups begin hidden, so nothing shows until the first bonding state picks one.
        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE

        // The button is enabled only in the stop-advertise state, so Continue is sent only from
        // there.
        doneButton.setOnClickListener {
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue)
        }

        // Bound to the view lifecycle, so the observer stops when the view is destroyed and no
        // lateinit view field is touched after that.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    private fun onAdvertisingStopNeeded(advertisingState: ReadersSettingsViewModel.State.AdvertisingStopNeeded) {
        if (isTransitionPostponed) {
            postponedTransition = {
                performAdvertisingStopNeededTransition()
            }
        } else {
            performAdvertisingStopNeededTransition()
        }

        // Runs whether the transition ran or was queued, because the shared element names and
        // image must be set before the postponed enter transition starts.
        prepareSharedElementTransition(
            advertisingState.device.address,
            advertisingState.model,
            advertisingState.device.color
        )
    }

    private fun performAdvertisingStopNeededTransition() {
        // Ends any transition still running on the content root, so the new one captures its start
        // values from settled views rather than from a half-finished animation.
        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(contentRoot, stopAdvertiseTransition)
        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.VISIBLE
        doneButton.isEnabled = true
        getAccessibilityManager(requireContext()).announceText(getString(R.string.pairing_reconnect_already_paired_title))
        // Runs inside the delayed transition, so group changes made by updateGroups are animated
        // too.
        updateGroups()
    }

    private fun onBonding(bondingState: ReadersSettingsViewModel.State.Bonding) {

        if (isTransitionPostponed) {
            postponedTransition = {
                performBondingTransition()
            }
        } else {
            performBondingTransition()
        }

        prepareSharedElementTransition(
            bondingState.device.address,
            bondingState.model,
            bondingState.device.color
        )
    }

    private fun performBondingTransition() {
        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(contentRoot, connectingTransition)
        connectingGroup.visibility = View.VISIBLE
        finalizingGroup.visibility = View.INVISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE
        doneButton.isEnabled = false
        getAccessibilityManager(requireContext()).announceText(getString(R.string.pairing_bonding_connecting))
        updateGroups()
    }

    private fun onFinalizingBonding(finalizingState: ReadersSettingsViewModel.State.FinalizingBonding) {
        if (isTransitionPostponed) {
            // When queued behind the enter animation, the reverse finalizing transition is used;
            // when shown directly, the forward one is used.
            postponedTransition = {
                performFinalizingBondingTransition(true)
            }
        } else {
            performFinalizingBondingTransition(false)
        }

        prepareSharedElementTransition(
            finalizingState.device.address,
            finalizingState.model,
            finalizingState.device.color
        )
    }

    private fun performFinalizingBondingTransition(
        isReverse: Boolean,
    ) {
        val transition = if (isReverse) finalizingReverseTransition else finalizingTransition
        TransitionManager.endTransitions(contentRoot)
        TransitionManager.beginDelayedTransition(contentRoot, transition)
        connectingGroup.visibility = View.INVISIBLE
        finalizingGroup.visibility = View.VISIBLE
        stopAdvertiseGroup.visibility = View.INVISIBLE
        doneButton.isEnabled = false
        getAccessibilityManager(requireContext()).announceText(getString(R.string.pairing_bonding_pairing_code_confirmed_title))
        updateGroups()
    }

    private fun prepareSharedElementTransition(address: String, readerModel: ReaderModel, readerColor: ReaderColor) {

        // Turns model and color into the display name and image resource used below.
        val readerResources = toReaderResources(readerModel, readerColor)

        // Names are unique per device; for example, address X1 gives readerImage-X1 and
        // readerItemContainer-X1. They must match the names on the previous screen for the shared
        // elements to pair up.
        val sharedNameReaderImage = "readerImage-$address"
        val sharedNameReaderItemContainer = "readerItemContainer-$address"

        ViewCompat.setTransitionName(readerImage, sharedNameReaderImage)
        ViewCompat.setTransitionName(animatedBackground, sharedNameReaderItemContainer)

        sharedElementTags.add(sharedNameReaderImage)
        sharedElementTags.add(sharedNameReaderItemContainer)

        toolbar.setTitle(readerResources.textModelName)
        readerImage.setImageResource(readerResources.image)

        // Posted so the enter transition starts on a later pass of the main thread, after the new
        // image and transition names are applied. Calling it again on later states has no further
        // effect once the transition has started.
        readerImage.post { startPostponedEnterTransition() }
    }

    /**
     * Calls updatePreLayout on each Group so it passes its new visibility to the views it
     * references while the delayed transition is capturing changes.
     */
    private fun updateGroups() {
        connectingGroup.updatePreLayout(contentRoot)
        finalizingGroup.updatePreLayout(contentRoot)
        stopAdvertiseGroup.updatePreLayout(contentRoot)
    }
}
