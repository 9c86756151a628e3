/*
 * Shows the card reader help screen, with a toolbar, a button that opens a reader shop page and a
 * contact-support link. Both link URLs are translated with the account locale and opened through
 * an external ACTION_VIEW intent, and each tap is reported to analytics first. The view model
 * comes from the activity and its state is observed for the view's lifetime. The support link only
 * gets a click handler once an Info state arrives, because the page it opens depends on the reader
 * model in that state.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.sdk.InternalDependencyHolder
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import com.zalsavel.payments.android.ui.R

class InfoFragment : Fragment() {

    /**
     * Scoped to the hosting activity, so this fragment shares the same instance and current state
     * with the activity's other fragments.
     */
    private val viewModel by viewModels<CardReadersViewModel>(ownerProducer = {
        requireActivity()
    })

    private lateinit var toolbar: Toolbar
    private lateinit var buyCardReader: Button
    private lateinit var contactSupport: TextView

    private var transitionInflater: TransitionInflater? = null

    /**
     * States other than Info are ignored, so the support link keeps whatever handler the last Info
     * state set.
     */
    private val observer = Observer<ReadersSettingsViewModel.State> {
        if (it is ReadersSettingsViewModel.State.Info) {
            onInfo(it)
        }
    }

    private fun onBuyReaderClick() {
        val url = InternalDependencyHolder.instance.translations.translate(Translations.LocaleSource.Account, R.string.url_buy_card_reader)
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.InfoFragment.e("Error, no activity found to handle $url", e)
        }
    }

    private fun onInfo(state: ReadersSettingsViewModel.State.Info) {
        // Only DatecsV2 selects the v2 support page; every other model falls back to the v1 page.
        val isV2Reader = state.model == ReaderModel.DatecsV2

        // Each Info state replaces the previous listener, so the link always follows the latest
        // model; before the first Info it does nothing.
        contactSupport.setOnClickListener {
            reportClickedContactSupport()
            onReaderSupportClick(isV2Reader)
        }
    }

    private fun onReaderSupportClick(isV2Reader: Boolean) {
        val url = InternalDependencyHolder.instance.translations.translate(Translations.LocaleSource.Account, when {
            isV2Reader -> R.string.url_reader_v2_support
            else -> R.string.url_reader_v1_support
        })
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.InfoFragment.e("Error, no activity found to handle $url", e)
        }

    }

    private fun reportClickedBuyReader() {
        InternalDependencyHolder.instance.analyticsReporter.report(InternalAnalyticsReporter.Event.ClickedBuyReaderInHelpView)
    }

    private fun reportClickedContactSupport() {
        InternalDependencyHolder.instance.analyticsReporter.report(InternalAnalyticsReporter.Event.ClickedContactSupport)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pairing_fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        toolbar.setTitle(R.string.pairing_scanning_reader_help_title)

        buyCardReader = view.findViewById(R.id.pairing_available_reader_buy_reader_button)
        buyCardReader.setOnClickListener {
            reportClickedBuyReader()
            onBuyReaderClick()
        }

        // Only looked up here; its click handler is attached in onInfo.
        contactSupport = view.findViewById(R.id.pairing_info_text_contact_support)

        // Delivery stops when the view is destroyed, so onInfo never touches views of an earlier
        // view instance; the views above must be bound before this line, since a current state can
        // be delivered as soon as the view starts.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)

    }

    companion object {
        fun newInstance(): Fragment = InfoFragment()
    }
}
