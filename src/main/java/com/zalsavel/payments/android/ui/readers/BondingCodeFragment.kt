/*
 * Shows the pairing code for a card reader and runs the screen's animations, its accessibility
 * announcement and its shared-element transition. onCreate inflates the enter and exit transitions
 * and marks the transition as postponed. onViewCreated binds the views, loads two animators,
 * postpones the enter transition for up to one second and observes the activity-scoped view model
 * state. Each ConfirmCode or ConfirmCodeOnReader state either runs its visibility step at once or
 * stores it in postponedTransition, which the transition listener runs when the enter or shared
 * transition ends or is cancelled. updateView fills the views and releases the postponed enter
 * transition.
 */
package com.zalsavel.payments.android.ui.readers

import android.animation.Animator
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.transition.Transition
import androidx.transition.TransitionInflater
import androidx.transition.TransitionListenerAdapter
import androidx.vectordrawable.graphics.drawable.AnimatorInflaterCompat
import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.android.commons.accessibility.getAccessibilityManager
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.ReaderResources
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

/**
 * BondingCodeFragment shows the bonding code while pairing a card reader
 */
class BondingCodeFragment : Fragment(), TransitionController {

    private lateinit var contentRoot: ViewGroup
    private lateinit var readerImage: ImageView
    private lateinit var readerOverlayImage: ImageView
    private lateinit var codeText: TextView
    private lateinit var descriptionText: TextView
    private lateinit var confirmCodeText: TextView
    private lateinit var readerConfirmImage: ImageView
    /**
     * Both animators are loaded in onViewCreated, retargeted and started in each updateView call,
     * and cancelled in onDestroyView.
     */
    private var blinkAnimation: Animator? = null
    private var readerOverlayAnimation: Animator? = null
    private lateinit var toolbar: Toolbar

    /**
     * Owned by the activity, so the same view model instance and state are shared with the
     * activity and its other fragments.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })

    /**
     * Holds at most one pending action, so a second state arriving before the transition finishes
     * replaces the first state's unrun action.
     */
    private var postponedTransition: (() -> Unit)? = null
    /**
     * Set to true in onCreate and onSetupEnterTransition, and cleared only by the listener below
     * after a transition ends or is cancelled.
     */
    private var isTransitionPostponed = false

    /**
     * Filled by prepareSharedElementTransition. The LinkedHashSet keeps insertion order and
     * ignores a repeated tag when the same device's state arrives again.
     */
    override val sharedElementTags: MutableSet<String> = LinkedHashSet()

    private val postponedTransitionListener = object : TransitionListenerAdapter() {
        // Clears the action and the flag after running it, so a second end or cancel callback does
        // nothing and later states run their step directly.
        private fun performPostponedTransition() {
            postponedTransition?.invoke()
            postponedTransition = null
            isTransitionPostponed = false
        }

        override fun onTransitionEnd(transition: Transition) = with(transition) {
            super.onTransitionEnd(transition)
            performPostponedTransition()
        }

        // Cancellation runs the pending action too, so an interrupted transition still makes the
        // description visible.
        override fun onTransitionCancel(transition: Transition) = with(transition) {
            super.onTransitionCancel(transition)
            performPostponedTransition()
        }
    }

    companion object {
        /**
         * @return a new BondingCodeFragment
         */
        fun newInstance(): Fragment = BondingCodeFragment()
    }

    @DrawableRes
    private fun getReaderPairingImageResource(color: ReaderColor) = when (color) {
        ReaderColor.Black -> R.drawable.card_reader_pairing_datecs_v2_black
        ReaderColor.Ocean -> R.drawable.card_reader_pairing_datecs_v2_ocean
        else -> R.drawable.card_reader_pairing_datecs_v2_white
    }

    private fun onConfirmCode(state: State.ConfirmCode) {
        if (isTransitionPostponed) {
            postponedTransition = {
                performConfirmCode()
            }
        } else {
            performConfirmCode()
        }
        // This is sent on every ConfirmCode state, whether or not the visibility step above was
        // deferred.
        viewModel.intent(ViewIntent.ConfirmCode)
        updateView(state.model, state.code, state.device.color)
        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    private fun onConfirmCodeOnReader(state: State.ConfirmCodeOnReader) {
        if (isTransitionPostponed) {
            postponedTransition = {
                performConfirmCodeOnReader()
            }
        } else {
            performConfirmCodeOnReader()
        }
        updateView(state.model, state.code, state.device.color)
        prepareSharedElementTransition(state.device.address, state.model, state.device.color)
    }

    internal fun performConfirmCode() {
        descriptionText.visibility = View.VISIBLE
    }

    internal fun performConfirmCodeOnReader() {
        descriptionText.visibility = View.VISIBLE
    }

    private fun observer(state: State?) {
        when (state) {
            is State.ConfirmCode -> onConfirmCode(state)
            is State.ConfirmCodeOnReader -> onConfirmCodeOnReader(state)
            else -> Unit
        }
    }

    /**
     * The name is built from the device address, for example "AA:BB" gives "readerImage-AA:BB". A
     * shared-element transition only pairs views whose transition names match.
     */
    private fun prepareSharedElementTransition(address: String, readerModel: ReaderModel, readerColor: ReaderColor) {
        val transitionName = "readerImage-$address"
        ViewCompat.setTransitionName(readerImage, transitionName)
        sharedElementTags.add(transitionName)
    }

    private fun updateView(readerModel: ReaderModel, code: String, readerColor: ReaderColor) {
        //start blink confirm button
        readerConfirmImage.setImageResource(R.drawable.card_reader_datecs_v2_pulse_confirm)
        blinkAnimation?.setTarget(readerConfirmImage)
        blinkAnimation?.start()

        //set toolbar title
        val readerResources: ReaderResources = toReaderResources(readerModel, readerColor)
        toolbar.setTitle(readerResources.textModelName)

        //set code
        val characterResolution = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, resources.displayMetrics)
        codeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, characterResolution)
        codeText.text = code

        // Posting waits until contentRoot has handled the views' new content before the postponed
        // enter transition starts. Otherwise the one-second timeout from onViewCreated releases
        // it.
        contentRoot.post { startPostponedEnterTransition() }

        //set default reader image
        this.readerImage.setImageResource(readerResources.image)

        //start overlay animation
        val readerOverlayRes = getReaderPairingImageResource(readerColor)
        readerOverlayImage.setImageResource(readerOverlayRes)
        readerOverlayImage.contentDescription = getString(readerResources.textModelName)
        readerOverlayAnimation?.setTarget(readerOverlayImage)
        readerOverlayAnimation?.start()

        //Announce user with code content
        val readableCode = code.replace(".".toRegex(), "$0 ")
        val confirmCodeMessage = String.format(getString(R.string.paring_confirm_code_card_reader_v2), readableCode)
        confirmCodeText.contentDescription = confirmCodeMessage
        // The announcement is made on every updateView call, so each new state emission repeats
        // it.
        with(getAccessibilityManager(requireContext())) {
            announceText(confirmCodeMessage)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transitionInflater = TransitionInflater.from(requireContext())
        enterTransition = transitionInflater.inflateTransition(R.transition.pairing_bonding_code_enter_animation).addListener(postponedTransitionListener)
        exitTransition = transitionInflater.inflateTransition(R.transition.pairing_bonding_code_exit_animation)
        // Set before any view exists, so the first state to arrive defers its visibility step
        // until the enter transition finishes.
        isTransitionPostponed = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pairing_fragment_bonding_code, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listeners are removed before cancel, because cancel would otherwise call them on a
        // view that has been destroyed.
        blinkAnimation?.removeAllListeners()
        blinkAnimation?.cancel()
        readerOverlayAnimation?.removeAllListeners()
        readerOverlayAnimation?.cancel()
    }

    override fun onSetupEnterTransition(origin: Class<out Fragment>) {
        super.onSetupEnterTransition(origin)
        // The same listener is attached here, so the end of whichever transition finishes first
        // runs the pending action.
        sharedElementEnterTransition = TransitionInflater.from(requireContext()).inflateTransition(R.transition.pairing_bonding_code_enter_shared_animation).addListener(postponedTransitionListener)
        isTransitionPostponed = true
    }

    override fun onSetupExitTransition(destination: Class<out Fragment>) {
        super.onSetupExitTransition(destination)
        // The views are hidden so they do not take part in the exit transition. The lateinit views
        // must already be bound here, meaning onViewCreated must have run.
        readerConfirmImage.visibility = View.INVISIBLE
        readerOverlayImage.visibility = View.INVISIBLE
        codeText.visibility = View.INVISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no state arrives within one second, the enter transition starts anyway without the
        // reader content.
        postponeEnterTransition(1, TimeUnit.SECONDS)
        contentRoot = view.findViewById(R.id.pairing_bonding_code_content)
        readerImage = view.findViewById(R.id.pairing_bonding_code_reader_image)
        readerOverlayImage = view.findViewById(R.id.pairing_bonding_code_reader_image_overlay)
        // The overlay starts fully transparent until updateView runs its animator.
        readerOverlayImage.alpha = 0.0f
        codeText = view.findViewById(R.id.pairing_bonding_code_title)
        descriptionText = view.findViewById(R.id.pairing_bonding_code_description)
        confirmCodeText = view.findViewById(R.id.pairing_bonding_code_subject)
        readerConfirmImage = view.findViewById(R.id.pairing_bonding_code_reader_image_confirm)
        // The confirm image also starts transparent until the blink animator is started.
        readerConfirmImage.alpha = 0.0f
        blinkAnimation = AnimatorInflaterCompat.loadAnimator(requireContext(), R.animator.pairing_pair_mode_check_button_blink)
        readerOverlayAnimation = AnimatorInflaterCompat.loadAnimator(requireContext(), R.animator.pairing_pair_mode_reader_overlap_alpha)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // Observing with viewLifecycleOwner stops delivery after onDestroyView, so observer only
        // runs while the lateinit views are bound.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, ::observer)
    }
}
