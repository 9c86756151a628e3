/*
 * Shows a two-step setup screen for pairing a card reader: first how to power it on, then how to
 * put it into pairing mode. The fragment observes the activity-scoped view model's state. For each
 * power-on or pairing-mode state it swaps the scene container to the matching scene, retitles the
 * toolbar, sets the reader image, starts that step's animation and stops the other step's. The
 * reader image gets a transition name built from the model, and the postponed shared-element enter
 * transition is released once the image has been set. The Next button in each scene sends a
 * Continue intent back to the view model, which then moves to its next state.
 */
package com.zalsavel.payments.android.ui.readers

import android.animation.Animator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionManager
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import com.zalsavel.android.commons.accessibility.requestAccessibilityFocus
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class PairSetupFragment : Fragment(), TransitionController {

    /**
     * Collects every transition name given to the reader image and is exposed through
     * TransitionController. Because it is a set, repeated states with the same model add the name
     * only once.
     */
    override val sharedElementTags = mutableSetOf<String>()

    /**
     * Scoped to the hosting activity, so the state and the Continue intents are shared with other
     * fragments of that activity.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })

    private lateinit var readerImage: ImageView
    private lateinit var readerImageOverlay: ImageView
    private lateinit var readerImageBluetoothIcon: ImageView
    private lateinit var toolbar: Toolbar

    private lateinit var powerOnAnimTop: ImageView
    private lateinit var powerOnAnimSide: ImageView

    private lateinit var sceneContainer: ViewGroup
    private lateinit var scenePowerOn: Scene
    private lateinit var scenePairMode: Scene

    /**
     * These are nullable because AnimatedVectorDrawableCompat.create can return null. The stop
     * methods use safe calls to cope with that.
     */
    private var blinkAnimation: Animator? = null
    private var glowAnimation: AnimatedVectorDrawableCompat? = null
    private var datecsV1ArrowAnimation: AnimatedVectorDrawableCompat? = null

    private lateinit var powerOnTransition: Transition
    private lateinit var pairModeTransition: Transition

    /**
     * Any state other than the two instruction states is ignored, which leaves the current scene
     * and animations unchanged.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> { state ->
        when (state) {
            is ReadersSettingsViewModel.State.ShowPowerOnInstructions -> onShowPowerOnInstructions(state)
            is ReadersSettingsViewModel.State.ShowPairingModeInstructions -> onShowPairModeInstructions(state)
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = TransitionInflater.from(requireContext())

        // Set in onCreate so the shared-element enter transition is already in place before the
        // view is created.
        sharedElementEnterTransition = inflater.inflateTransition(R.transition.pairing_pair_setup_enter_shared_animation)
        powerOnTransition = inflater.inflateTransition(R.transition.pairing_pair_setup_power_on_slide_animation)
        pairModeTransition = inflater.inflateTransition(R.transition.pairing_pair_setup_pair_mode_slide_animation)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pairing_fragment_pair_setup, container, false)
    }

    /**
     * Stops the blink animator and both steps' drawables so that no animation keeps updating views
     * after the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        stopPairModeAnimations()
        stopPowerOnAnimations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Holds the shared-element enter transition until the first state has set the reader
        // image. After one second it starts anyway, so a missing state cannot stall the screen.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        readerImage = view.findViewById(R.id.pairing_pair_setup_reader_image)
        readerImageOverlay = view.findViewById(R.id.pairing_pair_setup_reader_image_overlay)
        readerImageBluetoothIcon = view.findViewById(R.id.pairing_pair_setup_reader_image_bluetooth_icon)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        powerOnAnimTop = view.findViewById(R.id.pairing_power_on_animation_top)
        powerOnAnimSide = view.findViewById(R.id.pairing_power_on_animation_side)
        // Scenes
        sceneContainer = view.findViewById(R.id.pairing_pair_setup_scene_container)
        layoutInflater.inflate(
            R.layout.pairing_fragment_pair_setup_power_on_scene,
            sceneContainer,
            false
        ).findViewById<Button>(R.id.pairing_pair_setup_scene_next_button)
            .setOnClickListener { viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue) }
        layoutInflater.inflate(
            R.layout.pairing_fragment_pair_setup_pair_mode_scene,
            sceneContainer,
            false
        ).findViewById<Button>(R.id.pairing_pair_setup_scene_next_button)
            .setOnClickListener { viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue) }

        // getSceneForLayout caches one Scene per container and layout, so the same arguments
        // always return the same object. The identity checks against getCurrentScene in both
        // handlers depend on this.
        scenePowerOn = Scene.getSceneForLayout(
            sceneContainer,
            R.layout.pairing_fragment_pair_setup_power_on_scene,
            requireContext()
        )
        scenePairMode = Scene.getSceneForLayout(
            sceneContainer,
            R.layout.pairing_fragment_pair_setup_pair_mode_scene,
            requireContext()
        )

        // Animations
        blinkAnimation = AnimatorInflaterCompat.loadAnimator(
            requireContext(),
            R.animator.pairing_pair_mode_check_button_blink
        )

        glowAnimation = AnimatedVectorDrawableCompat.create(
            requireContext(),
            R.drawable.anim_datecs_v1_pairing_mode_pulse
        )

        datecsV1ArrowAnimation = AnimatedVectorDrawableCompat.create(
            requireContext(),
            R.drawable.anim_datecs_v1_power_on_arrow
        )

        // All step-specific overlays start fully transparent. Each handler fades in only its own
        // views.
        powerOnAnimTop.alpha = 0f
        powerOnAnimSide.alpha = 0f
        readerImageOverlay.alpha = 0f
        readerImageBluetoothIcon.alpha = 0f

        // Tied to the view lifecycle, so no state reaches views after onDestroyView.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    private fun onShowPairModeInstructions(state: ReadersSettingsViewModel.State.ShowPairingModeInstructions) {
        // The tag comes from the model's string form, so each model gets its own transition name.
        val transitionTag = "readerImage-${state.model}"
        sharedElementTags.add(transitionTag)

        ViewCompat.setTransitionName(readerImage, transitionTag)

        // The same half-duration value serves as both the start delay and the fade length. An
        // overlay therefore starts fading after one half and is fully opaque after two halves.
        val halfDuration = resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()

        val readerResources = state.model.toReaderResources(ReaderColor.Unknown)

        // Only one model is handled. Any other model throws an AssertionError before any view is
        // changed.
        when (state.model) {
            ReaderModel.DatecsV1 -> {
                onDatecsV1PairMode(halfDuration)
            }
            else -> throw AssertionError("Not supported model ${state.model}")
        }

        // The power-on arrow is stopped and its views hidden so that only the pairing-mode overlay
        // shows.
        stopPowerOnAnimations()

        powerOnAnimTop.alpha = 0f
        powerOnAnimSide.alpha = 0f

        toolbar.setTitle(readerResources.textModelName)
        readerImage.setImageResource(readerResources.image)
        readerImage.contentDescription = getString(readerResources.textModelName)

        // Posting waits until the new image has gone through a layout pass before the postponed
        // transition is started.
        readerImage.post { startPostponedEnterTransition() }

        // The enter action runs after the scene's layout has been inflated into the container, so
        // the lookups find the new views. Both scenes use sceneContainer as their root, which
        // means a lookup through either sceneRoot searches the same hierarchy.
        scenePairMode.setEnterAction {
            val textView =
                scenePowerOn.sceneRoot.findViewById<TextView>(R.id.pairing_pair_setup_scene_description)
            when (state.model) {
                ReaderModel.DatecsV1 -> {
                    textView.text = HtmlCompat.fromHtml(
                        getString(R.string.pairing_pair_mode_datecs_v1_description),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )

                    scenePowerOn.sceneRoot.findViewById<View>(R.id.paring_content_description)
                        .requestAccessibilityFocus()

                    // Entering a layout-based scene inflates a fresh view hierarchy, so the Next
                    // button has to be wired again on every entry.
                    scenePairMode.sceneRoot.findViewById<Button>(R.id.pairing_pair_setup_scene_next_button)
                        .setOnClickListener {
                            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue)
                        }
                }
                else -> throw AssertionError("Not supported model ${state.model}")
            }
        }
        // If the previous scene was power-on, the slide transition animates the change.
        // Re-entering pair mode passes a null transition, so the content is swapped without
        // animation. With no current scene, as on the first state after the view is created,
        // TransitionManager's default transition is used.
        val currentScene = Scene.getCurrentScene(sceneContainer)
        if (currentScene == scenePowerOn) {
            TransitionManager.go(scenePairMode, pairModeTransition)
        } else if (currentScene == scenePairMode) {
            TransitionManager.go(scenePairMode, null)
        } else {
            TransitionManager.go(scenePairMode)
        }
    }

    /**
     * Mirrors onShowPairModeInstructions for the power-on step: it stops pair-mode animations,
     * hides the glow overlay and Bluetooth icon, and enters the power-on scene.
     */
    private fun onShowPowerOnInstructions(state: ReadersSettingsViewModel.State.ShowPowerOnInstructions) {
        val transitionTag = "readerImage-${state.model}"
        sharedElementTags.add(transitionTag)
        ViewCompat.setTransitionName(readerImage, transitionTag)

        val halfDuration = resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()

        val readerResources = state.model.toReaderResources(ReaderColor.Unknown)

        when (state.model) {
            ReaderModel.DatecsV1 -> onDatecsV1PowerOn(halfDuration)
            else -> throw AssertionError("Not supported model ${state.model}")
        }

        // Stopping the pulse and blink and hiding their views ensures that moving back from pair
        // mode shows only the power-on overlay.
        stopPairModeAnimations()

        readerImageOverlay.alpha = 0f
        readerImageBluetoothIcon.alpha = 0f

        toolbar.setTitle(readerResources.textModelName)
        readerImage.setImageResource(readerResources.image)
        readerImage.contentDescription = getString(readerResources.textModelName)

        readerImage.post { startPostponedEnterTransition() }

        scenePowerOn.setEnterAction {
            val textView =
                scenePowerOn.sceneRoot.findViewById<TextView>(R.id.pairing_pair_setup_scene_description)
            // Makes sure the description is shown and announced by accessibility services once the
            // scene has entered.
            textView.isInvisible = false
            textView.requestAccessibilityFocus()

            scenePowerOn.sceneRoot.findViewById<Button>(R.id.pairing_pair_setup_scene_next_button)
                .setOnClickListener { viewModel.intent(ReadersSettingsViewModel.ViewIntent.Continue) }
        }

        val currentScene = Scene.getCurrentScene(sceneContainer)
        // Uses the same choice as for pair mode: slide when coming from pair mode, no animation
        // when re-entering, and the default transition otherwise.
        if (currentScene == scenePairMode) {
            TransitionManager.go(scenePowerOn, powerOnTransition)
        } else if (currentScene == scenePowerOn) {
            TransitionManager.go(scenePowerOn, null)
        } else {
            TransitionManager.go(scenePowerOn)
        }
    }

    /**
     * The arrow drawable is started only if it is not already running, so a repeated power-on
     * state leaves it as it is.
     */
    private fun onDatecsV1PowerOn(duration: Long) {
        powerOnAnimTop.setImageDrawable(datecsV1ArrowAnimation)

        datecsV1ArrowAnimation?.let {
            if (!it.isRunning) {
                it.start()
            }
        }

        // Fades in after one half-duration and over another half. powerOnAnimSide is not used for
        // this model and stays transparent.
        powerOnAnimTop.animate().alpha(1f).setStartDelay(duration).setDuration(duration)
    }

    /**
     * Puts the pulse drawable on the overlay and a Bluetooth icon above the reader image. The
     * pulse is started only if it is not already running.
     */
    private fun onDatecsV1PairMode(duration: Long) {
        readerImageOverlay.setImageDrawable(glowAnimation)
        readerImageBluetoothIcon.setImageResource(R.drawable.pairing_bluetooth_datecs_v1)

        glowAnimation?.let {
            if (!it.isRunning) {
                it.start()
            }
        }

        // Both views fade in together, each with the same delay and the same length.
        readerImageBluetoothIcon.animate().alpha(1f).setStartDelay(duration).setDuration(duration)
        readerImageOverlay.animate().alpha(1f).setStartDelay(duration).setDuration(duration)
    }

    /**
     * Cancels the blink animator and removes its listeners. It then clears the pulse drawable's
     * callbacks before stopping it, so no registered callback is notified of the stop.
     */
    private fun stopPairModeAnimations() {
        blinkAnimation?.run {
            cancel()
            removeAllListeners()
        }

        glowAnimation?.run {
            clearAnimationCallbacks()
            stop()
        }
    }

    /**
     * Clears the arrow drawable's callbacks and stops it. Its views are hidden separately by the
     * pair-mode handler.
     */
    private fun stopPowerOnAnimations() {
        datecsV1ArrowAnimation?.run {
            clearAnimationCallbacks()
            stop()
        }
    }

    companion object {
        /**
         * Takes no arguments, because everything shown comes from the shared view model's state.
         */
        fun newInstance(): Fragment = PairSetupFragment()
    }
}
