/*
 * Shows the details of the reader selected in a shared view model and lets the user forget that
 * reader. Once the view exists, the fragment observes the view model's state. Each ReaderSelected
 * state is rebuilt into a full list of adapter items (a header or update-progress item, then
 * detail rows), and the toolbar title is set from it. Forgetting goes through a confirmation
 * dialog whose OK button sends a ForgetReader intent. The enter transition is held back until the
 * first list is posted, and analytics events are reported for viewing details, viewing the forget
 * dialog and confirming it.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class ReaderInfoFragment : Fragment() {

    /**
     * The owner is the activity, so this fragment shares one view model instance with anything
     * else in the same activity that uses that owner; the selected reader comes from there, not
     * from fragment arguments.
     */
    private val viewModel: CardReadersViewModel by viewModels({ requireActivity() })
    /**
     * The drawable is created and started only on first access; onDestroyView stops it only if
     * that access happened.
     */
    private val updateInProgressDrawable = lazy {
        AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.pairing_update_in_progress_bullet)
            ?.apply { start() }
    }

    // Reported only once per fragment instance
    private var reportViewedReaderDetails: ((CardReaderState) -> Unit)? = { reader ->
        InternalDependencyHolder.getInstance().analyticsReporter
            .report(InternalAnalyticsReporter.Event.ViewedReaderDetails(reader))

        reportViewedReaderDetails = null
    }

    /**
     * Unlike reportViewedReaderDetails, this and the next reporter never clear themselves, so they
     * report on every dialog shown and every confirmation.
     */
    private var reportViewedForgetPopup: (CardReaderState) -> Unit = { reader ->
        InternalDependencyHolder.getInstance().analyticsReporter
            .report(InternalAnalyticsReporter.Event.ViewedForgetPopup(reader))
    }
    private var reportClickedForgetPopup: (CardReaderState) -> Unit = { reader ->
        InternalDependencyHolder.getInstance().analyticsReporter
            .report(InternalAnalyticsReporter.Event.ClickedForgetReader(reader))
    }

    private lateinit var toolbar: Toolbar
    private lateinit var adapter: ReaderInfoAdapter
    private lateinit var recyclerView: RecyclerView

    /**
     * Held so onDestroyView can dismiss a dialog still showing when the view goes away, since the
     * dialog is built on the activity and would otherwise outlive this view.
     */
    private var forgetDialog: AlertDialog? = null

    /**
     * Passed to the adapter as its forget callback. The "%@" placeholder in the message is
     * replaced literally with the reader's name, and the viewed event is reported right after the
     * dialog is shown.
     */
    fun onForgetReader(reader: CardReaderState) {
        forgetDialog = AlertDialog.Builder(requireActivity(), R.style.ZalsaVel_Theme_Dialog)
            .setTitle(getString(R.string.pairing_reader_info_forget_reader_dialog_title))
            .setMessage(getString(R.string.pairing_reader_info_forget_reader_dialog_message).replace("%@", reader.info.name))
            .setPositiveButton(getString(android.R.string.ok)) { dialog, _ ->
                viewModel.intent(ViewIntent.ForgetReader)
                // The dialog is dismissed before the click is reported; the intent was already
                // sent above.
                dialog.dismiss()
                reportClickedForgetPopup(reader)
            }
            .setNegativeButton(getString(android.R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .create()
            .apply { show() }
        reportViewedForgetPopup(reader)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.pairing_fragment_reader_info, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        // Checking isInitialized first keeps the lazy block from running here, which would call
        // requireContext and start a drawable only to stop it.
        if (updateInProgressDrawable.isInitialized()) {
            updateInProgressDrawable.value?.stop()
        }

        forgetDialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no ReaderSelected state arrives to start the transition, it starts on its own after
        // one second.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        recyclerView = view.findViewById(R.id.pairing_reader_info_list)
        adapter = ReaderInfoAdapter(
            layoutInflater, this::onForgetReader
        )

        recyclerView.layoutManager = LinearLayoutManager(requireContext(),
                                                         LinearLayoutManager.VERTICAL,
                                                         false)

        recyclerView.adapter = adapter

        // The observer property is declared further down but is initialized at construction, so it
        // is set by now. Binding to viewLifecycleOwner means callbacks only run while the view
        // exists, when the lateinit toolbar, adapter and list are assigned.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    private fun onReaderSelected(
        state: State.ReaderSelected
    ) {
        val items = mutableListOf<ReaderInfoAdapter.ItemType>()

        val reader = state.reader
        // True whenever the capabilities do not report an integrated reader.
        val isSDKReader = !(reader.info.capabilities.isIntegratedReader())
        val readerResources = reader.info.model.toReaderResources(reader.info.color)

        // For a title T and a name "zalsaVel Alpha", this gives "T zalsaVel Alpha". removePrefix
        // below leaves it unchanged, and replace turns it into "T Alpha".
        val readerName = getString(R.string.pairing_paired_readers_title) + " " + state.reader.info.name
        // The title and name are joined first, so the leading "zalsaVel " of the name falls
        // mid-string. It is stripped by replace, which removes every occurrence, not just a
        // leading one.
        val uiReaderName = readerName.removePrefix("zalsaVel ").replace("zalsaVel ", "")

        // For this one model, the fixed resource string replaces the computed name in the list
        // items.
        val datecsV1Name = if (reader.info.model == ReaderModel.DatecsTouchV1)
            getString(R.string.card_reader_datecs_touch_V1) else uiReaderName

        // Only connected readers look at update state. An Unknown state adds no header item, so
        // the list then starts with the detail rows. The last InfoPresentation argument is true
        // for a connected, up-to-date reader and false for any reader that is not connected.
        if (reader is CardReaderState.Connected) {

            when (val updateState = reader.updateState) {

                is ReaderSoftwareUpdateState.Unknown -> {
                }

                is ReaderSoftwareUpdateState.UpToDate -> {
                    items.add(
                        ReaderInfoAdapter.ItemType.InfoPresentation(
                            readerResources.image,
                            datecsV1Name,
                            isSDKReader,
                            reader,
                            true
                        )
                    )
                }

                is ReaderSoftwareUpdateState.Rebooting,
                is ReaderSoftwareUpdateState.InProgress,
                is ReaderSoftwareUpdateState.Failed -> {

                    // Progress is rounded up, so 42.1 becomes 43 and the text shows "43%".
                    // Rebooting uses -1 progress and a restart message, and Failed shows 0% with a
                    // secondary tint. The else branch only satisfies the compiler, since the
                    // enclosing branch admits just these three types.
                    val (progress, progressText, progressTint) = when (updateState) {
                        is ReaderSoftwareUpdateState.InProgress ->
                            Triple(Math.ceil(updateState.progress.toDouble()).toInt(),
                                   getString(R.string.pairing_reader_info_update_update_in_progress)
                                       .replace("%@", "${Math.ceil(updateState.progress.toDouble()).toInt()}%"),
                                   R.color.actionPrimaryBackgroundDefault)

                        is ReaderSoftwareUpdateState.Rebooting ->
                            Triple(-1,
                                   getString(R.string.pairing_reader_info_update_update_restarting),
                                   R.color.actionPrimaryBackgroundDefault)

                        is ReaderSoftwareUpdateState.Failed ->
                            Triple(0,
                                   getString(R.string.pairing_reader_info_update_update_in_progress)
                                       .replace("%@", "0%"),
                                   R.color.backgroundGroupedSecondary)
                        else -> Triple(0, "", android.R.color.transparent)
                    }

                    // Rebooting gets no description string; the other two states share the
                    // in-progress description.
                    items.add(
                        ReaderInfoAdapter.ItemType.Updating(
                            progress,
                            progressText,
                            progressTint,
                            readerResources.image,
                            if (updateState is ReaderSoftwareUpdateState.Rebooting) null else R.string.pairing_reader_info_update_update_in_progress_description,
                            datecsV1Name,
                            isSDKReader,
                            reader
                        )
                    )
                }
            }
        } else {
            items.add(
                ReaderInfoAdapter.ItemType.InfoPresentation(
                    readerResources.image,
                    datecsV1Name,
                    isSDKReader,
                    reader,
                    false
                )
            )
        }

        // The detail rows are added for every reader, whatever its connection or update state,
        // after any header item.
        items.add(
            ReaderInfoAdapter.ItemType.DetailText(R.string.pairing_reader_info_model_name,
                                                  getString(readerResources.textModelName))
        )

        items.add(
            ReaderInfoAdapter.ItemType.DetailText(R.string.pairing_reader_info_serial_number,
                                                  reader.info.serial)
        )

        items.add(
            ReaderInfoAdapter.ItemType.DetailText(R.string.pairing_reader_info_software_version,
                                                  reader.info.software.softwareVersionName)
        )

        items.add(
            ReaderInfoAdapter.ItemType.DetailText(R.string.pairing_reader_info_firmware_version,
                                                  reader.info.software.firmwareVersion)
        )

        // The Bluetooth row is added only when a Bluetooth version is present.
        reader.info.software.bluetoothVersion
            ?.run {
                items.add(
                    ReaderInfoAdapter.ItemType.DetailText(R.string.pairing_reader_info_bluetooth_version,
                                                          this)
                )
            }

        // The adapter receives the whole rebuilt list on each state, not a change set.
        adapter.update(items)

        // The toolbar strips only a leading "zalsaVel " from the raw name, unlike the list header
        // above.
        toolbar.title = state.reader.info.name.removePrefix("zalsaVel ")
        // Mirrors the title so accessibility services read the same text that is shown.
        toolbar.contentDescription = toolbar.title.toString()

        // Queued on the view so the transition starts after the new items have had a chance to lay
        // out, not before the list is filled.
        recyclerView.post {
            startPostponedEnterTransition()
        }

        // The lambda sets itself to null on its first call, so the safe call skips reporting for
        // every later state.
        reportViewedReaderDetails?.invoke(state.reader)
    }

    /**
     * Only ReaderSelected produces UI; any other state leaves the screen as it is.
     */
    private val observer = Observer<State> { state ->
        when (state) {
            is State.ReaderSelected -> onReaderSelected(state)
        }
    }

    companion object {
        /**
         * Takes no arguments, because the reader to show comes from the activity-scoped view
         * model.
         */
        fun newInstance(): Fragment = ReaderInfoFragment()
    }
}
