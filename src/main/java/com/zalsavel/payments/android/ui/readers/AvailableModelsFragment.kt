/*
 * Shows the card reader models a user can pick, fed by a view model shared with the hosting
 * activity. On each SelectModel state, available models are mapped to adapter rows and the
 * postponed enter transition is released. Tapping a row sends a SelectModel intent back to the
 * view model, and the buy button opens a translated URL. One animated drawable is created per
 * view, handed to every row that has powered-on readers, and stopped when the view is destroyed.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.AnimatableRestarter
import com.zalsavel.payments.android.readers.pairing.AvailableModel

import java.util.concurrent.TimeUnit

class AvailableModelsFragment : Fragment() {

    // Shared with the hosting activity
    private val viewModel by viewModels<CardReadersViewModel>({ requireActivity() })

    private lateinit var toolbar: Toolbar

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: AvailableModelsAdapter

    /**
     * This is null until onViewCreated, or if creation fails. In that case detected rows show text
     * without an icon.
     */
    private var detectedReadersDrawable: AnimatedVectorDrawableCompat? = null

    /**
     * Only SelectModel changes the screen; any other state is ignored.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> {
        when (it) {
            is ReadersSettingsViewModel.State.SelectModel -> onSelectModel(it)
        }
    }

    private var reportClickedBuyReader: () -> Unit = {}

    companion object {
        fun newInstance(): Fragment = AvailableModelsFragment()
    }

    private fun onBuyReaderClick() {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(InternalDependencyHolder.getInstance().translations.translate(Translations.LocaleSource.Account, R.string.url_buy_card_reader))
            )
        )
        // This runs after startActivity returns.
        reportClickedBuyReader()
    }

    private fun onReaderInfoClick(readerModel: ReaderModel) {
        viewModel.intent(ReadersSettingsViewModel.ViewIntent.SelectModel(readerModel))
    }

    private fun onSelectModel(state: ReadersSettingsViewModel.State.SelectModel) {
        // Each state fully replaces the list, so rows for models no longer available disappear.
        adapter.update(state.availableModels.map { availableModel -> availableModel.toReaderInfo() })
        // Posting defers the call until after the current work on the view's queue, giving the new
        // rows a chance to lay out first.
        recyclerView.post { startPostponedEnterTransition() }
    }

    private fun AvailableModel.toReaderInfo(): AvailableModelsAdapter.ReaderInfo {
        val readerResources = readerModel.toReaderResources(ReaderColor.Unknown)
        // Only powered-on detections count. For example, 3 detected with 2 powered on gives "2 "
        // followed by the plural string chosen for 2.
        val poweredOn = detected.filter { it.isPowerOn }
        return AvailableModelsAdapter.ReaderInfo(
            readerModel,
            this@AvailableModelsFragment::onReaderInfoClick,
            readerResources.image,
            readerResources.textModelName,
            R.string.card_reader_connection_type_bt,
            poweredOn.run {
                if (isNotEmpty())
                    "$size ${resources.getQuantityString(R.plurals.pairing_select_reader_detected, size)}" else null
            },
            poweredOn.run {
                // The drawable is passed only when the label is non-null, so rows without
                // detections get neither.
                if (isNotEmpty()) detectedReadersDrawable else null
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pairing_fragment_available_models, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The callback registered in onViewCreated holds this view's RecyclerView, so it is
        // cleared before the view is dropped.
        detectedReadersDrawable?.clearAnimationCallbacks()
        detectedReadersDrawable?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The enter transition waits for the first SelectModel state, or starts on its own after
        // one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        recyclerView = view.findViewById(R.id.pairing_available_models_list)
        toolbar = view.findViewById(R.id.toolbar)

        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        adapter = AvailableModelsAdapter(
            layoutInflater,
            onBuyReaderClick = this::onBuyReaderClick
        )

        recyclerView.layoutManager = LinearLayoutManager(
            requireContext(),
            RecyclerView.VERTICAL,
            false
        )

        // The callback is registered before any row can start the drawable, so the first run is
        // already covered.
        detectedReadersDrawable = AnimatedVectorDrawableCompat.create(
            view.context,
            R.drawable.pairing_reader_detected_bullet
        )?.apply { registerAnimationCallback(AnimatableRestarter(recyclerView, this)) }

        recyclerView.adapter = adapter

        // The adapter and list are assigned before observing, since a stored state may reach the
        // observer at once. Using viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }
}
