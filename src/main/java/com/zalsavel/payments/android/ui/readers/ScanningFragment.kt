/*
 * Runs the reader-scanning step of pairing. It watches a view model shared across the activity,
 * and on each Scanning state it refreshes the header, toolbar title, reader image and the list of
 * found devices. On a fresh creation, onViewCreated posts an enter animation that fades the header
 * in and slides the list up. List updates are held back until canShowReaders is true; the end
 * action of that animation sets the flag and posts the pending update. Shared-element transition
 * names are gathered in sharedElementTags as states arrive.
 */
package com.zalsavel.payments.android.ui.readers

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import com.google.android.material.appbar.AppBarLayout
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent.BondDevice
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderModel.DatecsV2
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.readers.pairing.Device
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RepeatableAnimatedVectorDrawable
import com.zalsavel.ui.components.presentationarea.OttoPresentationAreaComponent
import java.util.concurrent.TimeUnit

internal class ScanningFragment : Fragment(), TransitionController {

    companion object {
        fun newInstance(): Fragment = ScanningFragment()
    }

    /**
     * Grows with each Scanning state and each device mapped; being a set, names repeated across
     * states are stored once.
     */
    override val sharedElementTags = mutableSetOf<String>()
    /**
     * The activity is the owner, so this fragment shares one view model instance and its state
     * with other fragments of the same activity.
     */
    private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })

    private var densityScalingMetric: Float = 1f

    /**
     * Gate for list updates: while false, onScanning only schedules items on the adapter, and the
     * enter animation's end action posts them later.
     */
    private var canShowReaders = false
    private lateinit var scanningHeader: OttoPresentationAreaComponent
    private lateinit var recyclerView: RecyclerView
    private lateinit var readerImage: ImageView
    private lateinit var readerImageOverlay: ImageView
    private lateinit var scanningHeaderBackground: ImageView
    private lateinit var scanningHeaderTitle: TextView
    private lateinit var scanningHeaderDescription: TextView
    private lateinit var scanningHeaderOverlay: ImageView
    private lateinit var readerInfoView: View
    /**
     * Created in onViewCreated; onDestroyView stops it, so that method relies on a view having
     * been created first.
     */
    private lateinit var datecsV2CodeAnimation: Animatable

    /**
     * States other than Scanning are ignored here.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> {
        if (it is State.Scanning) onScanning(it)
    }

    private lateinit var toolbar: Toolbar
    private lateinit var adapter: ScanningReadersAdapter
    private lateinit var headerContainer: ConstraintLayout

    private lateinit var transitionInflater: TransitionInflater

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.pairing_fragment_scanning, container, false)

    /**
     * Cancelling the view animators means the recyclerView end action does not run, so
     * canShowReaders and the adapter are not touched after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        recyclerView.animate().cancel()
        scanningHeaderTitle.animate().cancel()
        scanningHeaderDescription.animate().cancel()

        datecsV2CodeAnimation.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Kept in a field so onSetupExitTransition can inflate its transition later.
        transitionInflater = TransitionInflater.from(requireContext())
        sharedElementEnterTransition = transitionInflater.inflateTransition(R.transition.pairing_scanning_enter_shared_animation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Gives the shared-element enter transition up to one second, but the call at the end of
        // this method starts it once setup is done.
        postponeEnterTransition(1L, TimeUnit.SECONDS)

        densityScalingMetric = resources.displayMetrics.scaledDensity

        scanningHeader = view.findViewById(R.id.pairing_scanning_header_container)
        recyclerView = view.findViewById(R.id.pairing_scanning_list)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        readerImage = view.findViewById(R.id.pairing_scanning_header_reader_image)
        readerImageOverlay = view.findViewById(R.id.pairing_scanning_header_reader_image_overlay)
        scanningHeaderBackground = view.findViewById(R.id.pairing_scanning_header_container_background)
        scanningHeaderTitle = view.findViewById(R.id.pairing_scanning_header_title)
        scanningHeaderDescription = view.findViewById(R.id.pairing_scanning_readers_header_description)
        headerContainer = view.findViewById(R.id.pairing_scanning_reader_image_container)
        // Both fields point to the same view, so the visibility set in prepareHeaderContainer
        // applies to the view the code arrow animation draws into.
        scanningHeaderOverlay = readerImageOverlay

        readerInfoView = view.findViewById(R.id.pairing_scanning_reader_info)
        readerInfoView.setOnClickListener {
            viewModel.intent(ReadersSettingsViewModel.ViewIntent.Info)
        }

        adapter = ScanningReadersAdapter(layoutInflater)
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        // With no item animator, list changes apply without the default change animations.
        recyclerView.itemAnimator = null

        val headerLayout = view.findViewById<AppBarLayout>(R.id.pairing_app_bar_layout)
        val headerLayoutParams = headerLayout.layoutParams as CoordinatorLayout.LayoutParams
        // The behavior is set on the app bar's CoordinatorLayout params, and the params are
        // assigned back so the layout takes the change.
        headerLayoutParams.behavior = ScrollBehavior(recyclerView)
        headerLayout.layoutParams = headerLayoutParams

        // Reset for each new view, so a recreated view waits for its own enter animation before
        // showing readers.
        canShowReaders = false

        datecsV2CodeAnimation =
            RepeatableAnimatedVectorDrawable(readerImageOverlay, R.drawable.anim_datecs_v2_scanning_code_arrow)

        // Bound to the view lifecycle, so updates stop when the view is destroyed and a new view
        // registers again.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)

        if (savedInstanceState == null) {
            // Posted so the list has been measured; onEnterAnimation reads recyclerView.height to
            // place it off screen.
            view.post { onEnterAnimation() }
        }

        startPostponedEnterTransition()
    }

    /**
     * Only the move to BondingFragment gets an exit transition; other destinations keep whatever
     * exitTransition already holds.
     */
    override fun onSetupExitTransition(destination: Class<out Fragment>) {
        if (destination == BondingFragment::class.java) {
            val inflater = transitionInflater
            exitTransition = inflater.inflateTransition(R.transition.pairing_scanning_exit_animation)
        }
    }

    private fun onEnterAnimation() {

        // The posted runnable can run after the fragment has been detached, removed or had its view destroyed.
        if (isDetached || !isAdded || view == null) return

        // The start delay and the list slide both use the half duration, while the fades use the
        // full one. With half H and full F, the fades run from H to H+F and the slide from H to
        // 2H.
        val startDelay = resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()
        val headerDuration = resources.getInteger(R.integer.pairing_enter_animation_duration_half).toLong()
        val readerViewBaseDuration = resources.getInteger(R.integer.pairing_enter_animation_duration_full).toLong()

        scanningHeaderBackground.alpha = 0f
        scanningHeaderTitle.alpha = 0f
        scanningHeaderDescription.alpha = 0f

        // Moves the list down by its own height, so it starts just below its final spot and slides
        // up to 0.
        recyclerView.translationY = recyclerView.height.toFloat()

        scanningHeaderBackground.animate()
            .alpha(1f)
            .setDuration(readerViewBaseDuration)
            .setStartDelay(startDelay)
            .setInterpolator(LinearInterpolator())

        scanningHeaderTitle.animate()
            .alpha(1f)
            .setDuration(readerViewBaseDuration)
            .setStartDelay(startDelay)
            .setInterpolator(LinearInterpolator())

        scanningHeaderDescription.animate()
            .alpha(1f)
            .setDuration(readerViewBaseDuration)
            .setStartDelay(startDelay)
            .setInterpolator(LinearInterpolator())

        recyclerView.animate()
            .translationY(0f)
            .setDuration(headerDuration)
            .setStartDelay(startDelay)
            .setInterpolator(LinearOutSlowInInterpolator())
            .withEndAction {
                // Once the slide ends, readers may be shown, and any items scheduled in the
                // meantime are posted.
                canShowReaders = true
                adapter.postUpdate()
                // With more than two items, focus moves to the header container and a focus event
                // is sent for accessibility services.
                if (adapter.itemCount > 2) {
                    headerContainer.requestFocus()
                    headerContainer.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }
    }

    /**
     * Passed as a function reference into each ReaderInfo, so a row click sends BondDevice with
     * that row's address.
     */
    internal fun onReaderClick(it: String) = viewModel.intent(BondDevice(it))

    private fun onScanning(state: State.Scanning) {
        // INVISIBLE keeps the info view's space in the layout, while the header below uses GONE
        // and frees it.
        readerInfoView.visibility = if (state.isModelAutoSelected) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        scanningHeader.visibility = if (state.model == DatecsV2) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Builds "readerImage-" followed by the model's string form; device rows use the same
        // prefix with the address, so this name is kept apart from the device names.
        fun ReaderModel.transitionName(): String = "readerImage-$this"

        val readerImageTransitionName = state.model.transitionName()
        // The header image's name is added on every state and set on readerImage, so the shared
        // element follows the current model.
        sharedElementTags += readerImageTransitionName
        ViewCompat.setTransitionName(readerImage, readerImageTransitionName)

        // Runs on every Scanning state, even when the header is GONE, so the code animation is
        // started each time.
        prepareHeaderContainer()

        // Mapping also adds two transition names per device to sharedElementTags.
        val items = state.devices.map {
            it.toReaderInfo(state.model)
        }
        // The header and toolbar use ReaderColor.Unknown, while each list row uses its device's
        // own color.
        val readerResources = state.model.toReaderResources(color = ReaderColor.Unknown)
        // When font scaling is on, the header image's visibility and picture are left as they are
        // in the layout.
        if (!isFontScaleEnabled(requireContext())) {
            readerImage.visibility = View.VISIBLE
            readerImage.setImageResource(readerResources.image)
        }
        toolbar.setTitle(readerResources.textModelName)

        // scheduleUpdate holds the items; postUpdate is called on its result only once the enter
        // animation has finished.
        adapter.scheduleUpdate(items).apply {
            if (canShowReaders) {
                postUpdate()
            }
        }
    }

    private fun prepareHeaderContainer() {
        datecsV2CodeAnimation.start()
        scanningHeaderTitle.setText(R.string.pairing_scanning_start_and_select_header_title)
        // The description string is parsed as HTML in compact mode, so its markup shows as
        // formatting.
        scanningHeaderDescription.text = HtmlCompat.fromHtml(
            getString(R.string.pairing_scanning_start_and_select_header_description),
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )

        scanningHeaderTitle.visibility = View.VISIBLE
        scanningHeaderDescription.visibility = View.VISIBLE
        scanningHeaderOverlay.visibility = View.VISIBLE

        // The header height is forced only when font scaling is off; otherwise it keeps its layout
        // height.
        if (!isFontScaleEnabled(requireContext())) {
            setHeaderContainerHeight()
        }
    }

    /**
     * Writes only when the current height differs from the default, so repeated states cause no
     * extra layout. The background gets twice the default height.
     */
    private fun setHeaderContainerHeight() {
        val headerHeightDefault = resources.getDimension(R.dimen.pairing_scanning_header_height).toInt()
        headerContainer.layoutParams.also { layoutParams ->
            if (layoutParams.height != headerHeightDefault) {
                layoutParams.height = headerHeightDefault
                headerContainer.layoutParams = layoutParams

                scanningHeaderBackground.layoutParams = scanningHeaderBackground.layoutParams.apply { height = headerHeightDefault * 2 }

                headerContainer.requestLayout()
            }
        }
    }

    /**
     * Names are keyed by device address, so each row has its own pair. For address A they are
     * "readerImage-A" and "readerItemContainer-A".
     */
    private fun Device.toReaderInfo(readerModel: ReaderModel): ScanningReadersAdapter.ReaderInfo {
        val readerResources = readerModel.toReaderResources(color = color)

        val readerImageTransitionName = "readerImage-$address"
        val readerItemContainerTransitionName = "readerItemContainer-$address"
        sharedElementTags += readerImageTransitionName
        sharedElementTags += readerItemContainerTransitionName

        return ScanningReadersAdapter.ReaderInfo(
            ::onReaderClick,
            address,
            displayName,
            readerImageTransitionName,
            readerItemContainerTransitionName,
            readerResources.image,
            readerResources.textModelName
        )
    }
}
