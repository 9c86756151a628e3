/*
 * Shows the card readers held by an activity-scoped view model as a list, and speaks their status
 * through accessibility announcements. Each Readers state is sorted, turned into adapter rows by
 * toReaderInfo (which also calls announceState for every reader) and passed to the adapter.
 * Tapping a row sends a SelectReader intent back to the view model. The enter transition is
 * postponed when the view is created and started once the first list has been posted. The first
 * Readers state is reported to analytics once per fragment instance.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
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
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class PairedReadersFragment : Fragment() {

    private var accessibilityManager: AccessibilityManager? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var toolbar: Toolbar
    private lateinit var adapter: PairedReadersAdapter

    /**
     * Arms spoken announcements. It is reset on each view creation, so the first announcement
     * after that only sets this flag and nothing is spoken.
     */
    private var shouldSpeech = false

    /**
     * Scoped to the activity, so this screen shares the reader state and intents with the
     * activity's other screens.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })
    /**
     * Created on first use, when a connected reader is updating, failed an update or is rebooting.
     * One instance is shared by every row that shows it.
     */
    private val updateInProgressDrawable: Lazy<AnimatedVectorDrawableCompat?> = lazy {
        AnimatedVectorDrawableCompat.create(requireContext(), R.drawable.pairing_update_in_progress_bullet)
    }
    /**
     * Only Readers states change the list. Any other state is ignored and keeps the current rows.
     */
    private val observer = Observer<State> { state ->
        when (state) {
            is State.Readers -> onReaders(state)
            else -> {}
        }
    }
    /**
     * Clears itself after its first call, so analytics gets the reader list only once for this
     * fragment, even if the view is recreated.
     */
    private var reportViewedReaderList: ((List<CardReaderState>) -> Unit)? = {
        InternalDependencyHolder.getInstance().analyticsReporter.report(InternalAnalyticsReporter.Event.ViewedReaderList(it))
        reportViewedReaderList = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.pairing_fragment_paired_readers, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        // Checks the lazy first, so a drawable that was never shown is not created just to be
        // stopped.
        if (updateInProgressDrawable.isInitialized())
            updateInProgressDrawable.value?.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Waits at most one second for the list. onReaders starts the transition earlier once rows
        // are posted.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        recyclerView = view.findViewById(R.id.pairing_paired_reader_list)
        toolbar = view.findViewById(R.id.toolbar)

        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        accessibilityManager = requireContext().getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        shouldSpeech = false

        adapter = PairedReadersAdapter(layoutInflater) {
            viewModel.intent(ViewIntent.SelectReader(it))
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter

        // Bound to the view lifecycle, so updates stop with onDestroyView and start again with a
        // new view.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    /**
     * Builds a phrase like "<model name>, 1234, <connected>, <charging>". Disconnected and
     * sleeping readers get only their status word.
     */
    private fun announceState(state: CardReaderState) {
        val readerResources = state.info.model.toReaderResources(state.info.color)
        // For a reader named "zalsaVel 1234", only "1234" is read out after the model name.
        var announceText = "${getString(readerResources.textModelName)}, ${state.info.name.removePrefix("zalsaVel ")}"
        announceText += when (state) {
            is CardReaderState.Disconnected -> {
                ", ${getString(R.string.pairing_reader_status_disconnected)}"
            }
            is CardReaderState.Connected -> {
                // If the battery state is Unknown, the method returns before announceText, so
                // nothing is spoken and the speech flag is not armed.
                when (val batteryState = state.batteryState) {
                    // Nothing is announced while the battery state is unknown
                    is ReaderBatteryState.Unknown -> return
                    is ReaderBatteryState.Charging -> {
                        ", ${getString(R.string.pairing_reader_status_connected)}, ${getString(R.string.speech_battery_status_charging)}"
                    }
                    is ReaderBatteryState.NotCharging -> {
                        ", ${getString(R.string.pairing_reader_status_connected)}, ${getBatteryLevelContentDescription(batteryState)}"
                    }
                }
            }
            is CardReaderState.Sleeping -> {
                ", ${getString(R.string.pairing_reader_status_sleeping)}"
            }
        }
        announceText(announceText)
    }

    private fun announceText(text: String) {
        // When accessibility is off, nothing is sent and shouldSpeech stays false.
        if (accessibilityManager?.isEnabled == true) {
            // The first call after view creation only arms the flag. Every later call sends a
            // TYPE_ANNOUNCEMENT event with the text.
            if (shouldSpeech) {
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT).apply {
                    this.text.add(text)
                    accessibilityManager?.sendAccessibilityEvent(this)
                }
            } else {
                shouldSpeech = true
            }
        }
    }

    private fun getBatteryLevelContentDescription(batteryState: ReaderBatteryState.NotCharging): String {
        val level = batteryState.level.toString()
        // Puts the level into the "%@" placeholder of the percentage string. For example, level 42
        // gives that string with 42, then a comma and the not-charging phrase.
        val batteryLevelContentDescription = getString(R.string.speech_battery_status_percentage).replace("%@", level)
        val batteryChargingStatusContentDescription = getString(R.string.speech_battery_status_not_charging)
        return "$batteryLevelContentDescription, $batteryChargingStatusContentDescription"
    }

    private fun onReaders(state: State.Readers) {
        // sortedBy is stable, so the second sort decides the order: readers are sorted by name,
        // and readers with the same name put DatecsV2 before DatecsV1. The sequence is lazy, so
        // mapping and announcing happen only at toList.
        val readers = state.readers
            .asSequence()
            .sortedBy {
                when (it.info.model) {
                    ReaderModel.DatecsV2 -> 0
                    ReaderModel.DatecsV1 -> 1
                    // A DatecsTouchV1 in the list makes this update throw instead of showing a
                    // row.
                    ReaderModel.DatecsTouchV1 -> throw IllegalStateException("Should not appear in paired list")
                }
            }
            .sortedBy { it.info.name }
            .map(this::toReaderInfo)
            .toList()

        adapter.update(readers)

        // Posted so the transition starts after the RecyclerView has handled the new rows.
        recyclerView.post { startPostponedEnterTransition() }

        // Reports the readers in the view model's order, not in the sorted order.
        reportViewedReaderList?.invoke(state.readers)
    }

    private fun toReaderInfo(state: CardReaderState): PairedReadersAdapter.ReaderInfo {
        // Speaks this reader's status as a side effect each time the list is rebuilt.
        announceState(state)

        val model = state.info.model
        val readerResources = model.toReaderResources(state.info.color)
        val readerInfo = PairedReadersAdapter.ReaderInfo(
            tag = state.tag,
            readerName = state.info.name,
            readerImage = readerResources.image,
            readerModelName = readerResources.textModelName,
            connectionStateTextColor = when (state) {
                is CardReaderState.Disconnected -> ContextCompat.getColor(requireContext(), R.color.textSecondary)
                is CardReaderState.Connected -> ContextCompat.getColor(requireContext(), R.color.textDefault)
                is CardReaderState.Sleeping -> ContextCompat.getColor(requireContext(), R.color.textSecondary)
            },
            connectionStateDescription = when (state) {
                is CardReaderState.Disconnected -> R.string.pairing_reader_status_disconnected
                is CardReaderState.Connected -> R.string.pairing_reader_status_connected
                is CardReaderState.Sleeping -> R.string.pairing_reader_status_sleeping
            },
            updateStateImage = when (state) {
                is CardReaderState.Disconnected,
                is CardReaderState.Sleeping -> null
                is CardReaderState.Connected -> when (state.updateState) {
                    is ReaderSoftwareUpdateState.Unknown, -> null
                    is ReaderSoftwareUpdateState.UpToDate -> null
                    is ReaderSoftwareUpdateState.InProgress -> updateInProgressDrawable.value
                    is ReaderSoftwareUpdateState.Failed -> updateInProgressDrawable.value
                    is ReaderSoftwareUpdateState.Rebooting -> updateInProgressDrawable.value
                }
            },
            batteryLevelImage = when (state) {
                is CardReaderState.Disconnected,
                is CardReaderState.Sleeping -> null
                is CardReaderState.Connected -> when (val batteryState = state.batteryState) {
                    is ReaderBatteryState.Unknown -> null
                    is ReaderBatteryState.Charging -> R.drawable.pairing_battery_charging
                    is ReaderBatteryState.NotCharging -> {
                        when {
                            // Levels 86 and up show three bars, 26–85 two, 11–25 one, 1–10
                            // critical, and 0 or below empty. For example, 25 gives one bar,
                            // because 25 > 25 is false and 25 > 10 is true.
                            batteryState.level > 85 -> R.drawable.pairing_battery_three_bars
                            batteryState.level > 25 -> R.drawable.pairing_battery_two_bars
                            batteryState.level > 10 -> R.drawable.pairing_battery_one_bar
                            batteryState.level > 0 -> R.drawable.pairing_battery_critical
                            else -> R.drawable.pairing_battery_empty
                        }
                    }
                }
            },
            batteryStateContentDescription = when (state) {
                is CardReaderState.Disconnected,
                is CardReaderState.Sleeping -> null
                is CardReaderState.Connected -> when (val batteryState = state.batteryState) {
                    is ReaderBatteryState.Unknown -> null
                    is ReaderBatteryState.Charging -> {
                        // A charging reader's description has no percentage, only the charging
                        // phrase.
                        getString(R.string.speech_battery_status_charging)
                    }
                    is ReaderBatteryState.NotCharging -> getBatteryLevelContentDescription(batteryState)
                }
            }
        )

        return readerInfo
    }

    companion object {
        /**
         * Takes no arguments. Everything this screen shows comes from the shared view model.
         */
        fun newInstance(): Fragment = PairedReadersFragment()
    }
}
