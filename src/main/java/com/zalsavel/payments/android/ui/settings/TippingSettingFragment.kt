/*
 * Shows the tipping settings screen. It picks a layout by device model, binds its views, then
 * redraws them from each state the shared TippingSettingsViewModel emits. User actions go back to
 * the view model as ViewIntent values: the switch sends EnableTipping or DisableTipping, and the
 * edit button sends EditTippingPercentage. The view model answers with a new state, which this
 * fragment renders. The read-more link opens the string passed to newInstance, so the fragment
 * must be built through newInstance or onViewCreated throws.
 */
package com.zalsavel.payments.android.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalsavel.payments.android.models.settings.TippingSettingsViewModel
import com.zalsavel.payments.android.ui.R
import com.zalsavel.ui.components.selectcontrol.SwitchComponent

class TippingSettingFragment : Fragment() {

    // Shared with the hosting activity's view model store
    private val viewModel by viewModels<TippingSettingsViewModel>(ownerProducer = { requireActivity() })
    private lateinit var description: TextView
    private lateinit var readMore: TextView
    private lateinit var switchText: TextView
    private lateinit var switchComponent: SwitchComponent
    private lateinit var image: ImageView
    private lateinit var progress: ProgressBar
    /**
     * Filled from the fragment arguments in onViewCreated and read only when read-more is clicked,
     * so it is set before any click can happen.
     */
    private lateinit var marketData: String
    /**
     * These views are nullable and used only through safe calls. Layouts without the presets
     * container, edit button or preset labels therefore still bind without failing.
     */
    private var percentageTipping: View? = null
    private var editPresets: ImageView? = null
    private var preset1Value: TextView? = null
    private var preset2Value: TextView? = null
    private var preset3Value: TextView? = null
    /**
     * Evaluated once per instance from an exact match on Build.MODEL. The same flag selects both
     * the inflated layout and the drawable set in getReaderImage.
     */
    private val isTerminal = Build.MODEL == "Torlatro Terminal"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return if (isTerminal) {
            inflater.inflate(R.layout.fragment_terminal_tipping_settings, container, false)
        } else {
            inflater.inflate(R.layout.fragment_tipping_settings, container, false)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(R.string.touch_settings_tipping_activity_title)
        // If the argument is missing, requireNotNull throws IllegalArgumentException with this
        // message, ending view setup.
        marketData = requireNotNull(arguments?.getString(TIPPING_SETTINGS_MARKET_DATA_URI)) {
            "Unknown market data URI"
        }
        readMore = view.findViewById(R.id.tipping_read_more)
        description = view.findViewById(R.id.tipping_description)
        switchText = view.findViewById(R.id.tipping_switch_text)
        switchComponent = view.findViewById(R.id.tipping_switch)
        image = view.findViewById(R.id.tipping_image)

        percentageTipping = view.findViewById(R.id.tipping_presets_container)
        editPresets =  view.findViewById(R.id.edit_tipping_presets_button)
        progress = view.findViewById(R.id.tipping_progress)
        preset1Value = view.findViewById(R.id.tipping_preset_1_value)
        preset2Value = view.findViewById(R.id.tipping_preset_2_value)
        preset3Value = view.findViewById(R.id.tipping_preset_3_value)

        // Observing with viewLifecycleOwner detaches the observer when the view is destroyed, so
        // state never reaches views from an old inflation. A new view receives the latest state
        // again on attach.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                TippingSettingsViewModel.State.Loading -> {
                    progress.isVisible = true
                }
                // NoConfiguration and NotAvailable change no views, so whatever was last shown
                // stays on screen.
                TippingSettingsViewModel.State.NoConfiguration -> {}
                TippingSettingsViewModel.State.NotAvailable -> {}
                is TippingSettingsViewModel.State.TippingExtra -> {
                    progress.isVisible = false
                    readMore.isVisible = true
                    description.isVisible = true
                    switchText.isVisible = true
                    switchComponent.isVisible = true
                    switchComponent.setChecked(state.isTippingActivated)
                    // The presets row is hidden in extra-amount mode, since only the percent state
                    // fills it.
                    percentageTipping?.isVisible = false
                    state.gratuityStyle?.let {
                        val reader = getReaderImage(it)
                        image.setImageResource(reader)
                    }
                }
                is TippingSettingsViewModel.State.TippingPercent -> {
                    progress.isVisible = false
                    readMore.isVisible = true
                    description.isVisible = true
                    switchText.isVisible = true
                    switchComponent.isVisible = true
                    switchComponent.setChecked(state.isTippingActivated)
                    // The percent presets row is shown only while tipping is switched on.
                    percentageTipping?.isVisible = state.isTippingActivated

                    description.text = getString(R.string.in_app_tipping_activation_body_percentage)
                    // Each label takes one of the first three percentages, and a null percentage
                    // shows as 0. For example, percentages of 10, 15 and null fill the labels with
                    // 10, 15 and 0 through the percentage string resource.
                    preset1Value?.text = getString(R.string.percentage, state.percentages.take(3)[0].percentage ?: 0)
                    preset2Value?.text = getString(R.string.percentage, state.percentages.take(3)[1].percentage ?: 0)
                    preset3Value?.text = getString(R.string.percentage, state.percentages.take(3)[2].percentage ?: 0)
                    state.gratuityStyle?.let {
                        val reader = getReaderImage(it)
                        image.setImageResource(reader)
                    }
                }
                is TippingSettingsViewModel.State.TippingTotal -> {
                    progress.isVisible = false
                    readMore.isVisible = true
                    description.isVisible = true
                    switchText.isVisible = true
                    switchComponent.isVisible = true
                    switchComponent.setChecked(state.isTippingActivated)
                    percentageTipping?.isVisible = false
                    state.gratuityStyle?.let {
                        val reader = getReaderImage(it)
                        image.setImageResource(reader)
                    }
                }
                is TippingSettingsViewModel.State.EditTippingPercent -> {
                    // LiveData redelivers the last state to a new observer, for example after
                    // recreation. Checking the tag first stops a second copy of the modal from
                    // stacking on top of one already shown.
                    if (parentFragmentManager.findFragmentByTag("TippingSettingsModalFragment") == null) {
                        TerminalTippingSettingsModalFragment.newInstance().show(parentFragmentManager, "TippingSettingsModalFragment")
                    }
                }
            }
        }

        readMore.setOnClickListener {
            // The market data string is parsed as a URI and handed to any activity that can view
            // it. FLAG_ACTIVITY_NEW_TASK starts that activity in its own task.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketData))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }

        editPresets?.setOnClickListener {
            viewModel.intent(TippingSettingsViewModel.ViewIntent.EditTippingPercentage)
        }

        // Every change of the switch's checked state is turned into an enable or disable intent.
        // The view model then decides the next state.
        switchComponent.addOnCheckChangeListener { buttonView, isChecked ->
            val intent = if (isChecked) {
                TippingSettingsViewModel.ViewIntent.EnableTipping
            } else {
                TippingSettingsViewModel.ViewIntent.DisableTipping
            }
            viewModel.intent(intent)
        }
    }

    /**
     * Maps a gratuity style to a drawable, using a separate set for terminal devices. On other
     * devices, TOTAL_AMOUNT and PERCENT_AMOUNT share one image.
     */
    private fun getReaderImage(style: TippingSettingsViewModel.GratuityStyle) =
        if (isTerminal) {
            when (style) {
                TippingSettingsViewModel.GratuityStyle.TOTAL_AMOUNT -> R.drawable.activation_touch_in_app_tipping_total
                TippingSettingsViewModel.GratuityStyle.EXTRA_AMOUNT -> R.drawable.activation_touch_in_app_tipping_extra
                TippingSettingsViewModel.GratuityStyle.PERCENT_AMOUNT -> R.drawable.activation_touch_in_app_tipping_percent
            }
        } else {
            when (style) {
                TippingSettingsViewModel.GratuityStyle.TOTAL_AMOUNT -> R.drawable.bt_settings_tipping_datecs
                TippingSettingsViewModel.GratuityStyle.EXTRA_AMOUNT -> R.drawable.bt_settings_tipping_datecs_style_extra
                TippingSettingsViewModel.GratuityStyle.PERCENT_AMOUNT -> R.drawable.bt_settings_tipping_datecs
            }
        }



    companion object {
        const val TIPPING_SETTINGS_MARKET_DATA_URI = "TippingSettings.MarketData.Uri"

        /**
         * The string is stored under TIPPING_SETTINGS_MARKET_DATA_URI, the key onViewCreated
         * reads. Arguments survive fragment recreation, so the value is still there after the
         * fragment is rebuilt.
         */
        fun newInstance(marketData: String): Fragment =
            TippingSettingFragment().apply {
                arguments = Bundle().apply {
                    putString(TIPPING_SETTINGS_MARKET_DATA_URI, marketData)
                }
            }
    }

}
