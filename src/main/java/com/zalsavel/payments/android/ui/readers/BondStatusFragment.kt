/*
 * Shows the result of bonding a card reader and then closes itself after a delay. The fragment
 * observes the state of a view model shared through the activity. A success or failure state sets
 * the toolbar title, status image and title text, announces the message for accessibility and
 * schedules a delayed message. When that message arrives, the fragment triggers a back press. Any
 * other state cancels the scheduled close, and so does destroying the view. The enter transition
 * waits for the first result, or for one second at most.
 */
package com.zalsavel.payments.android.ui.readers

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.transition.TransitionInflater
import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.android.commons.accessibility.getAccessibilityManager
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.readers.core.resources.toReaderResources
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.ui.R
import java.util.concurrent.TimeUnit

class BondStatusFragment : Fragment() {
    /**
     * Scoped to the activity, so every fragment that gets this view model with the activity as
     * owner sees the same state.
     */
    private val viewModel by viewModels<CardReadersViewModel>({ requireActivity() })
    private lateinit var titleText: TextView
    private lateinit var statusImage: ImageView
    private lateinit var toolbar: Toolbar
    /**
     * Created with no explicit Looper, so it uses the looper of the thread that builds the
     * fragment; every message goes to onMessage.
     */
    private val handler = Handler(
        Handler.Callback {
            onMessage(it)
        }
    )

    private fun onBondFailed(state: State.BondFailed) {
        // Only CodeRejected and ConfirmCodeTimeout have their own text; any other error shows the
        // generic connection-problem message.
        val message = when (state.error) {
            ReaderBonder.Error.CodeRejected -> R.string.pairing_bonding_failed_code_rejected
            ReaderBonder.Error.ConfirmCodeTimeout -> R.string.pairing_bonding_failed_session_timeout
            else -> R.string.pairing_bonding_failed_connection_problem
        }
        getAccessibilityManager(requireContext()).announceText(getString(message))

        val resources = state.model.toReaderResources(state.device.color)
        toolbar.setTitle(resources.textModelName)
        statusImage.setImageResource(R.drawable.pairing_bonding_failed_cross)
        titleText.setText(message)
        // Posting waits until the view has processed the new text and image, so the postponed
        // transition starts with the final content.
        titleText.post {
            startPostponedEnterTransition()
        }
        // If a close is already pending, repeated success or failure states do not push it later;
        // the first schedule stands. Success and failure share this message code.
        if (!handler.hasMessages(MESSAGE_ON_SUCCESS_TIMEOUT)) {
            // The integer resource is used as milliseconds, because sendMessageDelayed takes a
            // delay in milliseconds.
            val timeout = this.resources.getInteger(R.integer.pairing_bonding_status_timeout_duration)
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_ON_SUCCESS_TIMEOUT), timeout.toLong())
        }
    }

    private fun onBondSuccess(state: State.BondSuccess) {
        val resources = state.info.model.toReaderResources(state.info.color)

        toolbar.setTitle(resources.textModelName)
        statusImage.setImageResource(R.drawable.pairing_bonding_success_check)
        titleText.setText(R.string.pairing_bonding_success_title)
        titleText.post {
            startPostponedEnterTransition()
        }
        getAccessibilityManager(requireContext()).announceText(getString(R.string.pairing_bonding_success_title))

        if (!handler.hasMessages(MESSAGE_ON_SUCCESS_TIMEOUT)) {
            val timeout = this.resources.getInteger(R.integer.pairing_bonding_status_timeout_duration)
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_ON_SUCCESS_TIMEOUT), timeout.toLong())
        }
    }

    private fun onMessage(msg: Message): Boolean {
        // Returns true for every message, so the handler treats each one as handled; only the
        // timeout code causes a back press.
        if (msg.what == MESSAGE_ON_SUCCESS_TIMEOUT) activity?.onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enterTransition = TransitionInflater.from(requireContext())
            .inflateTransition(R.transition.pairing_bonding_status_enter_animation)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pairing_fragment_bonding_status, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending close so no back press fires once the view is gone.
        handler.removeMessages(MESSAGE_ON_SUCCESS_TIMEOUT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no bond result arrives within one second, the transition starts anyway.
        postponeEnterTransition(1, TimeUnit.SECONDS)

        titleText = view.findViewById(R.id.pairing_bonding_status_title)
        statusImage = view.findViewById(R.id.pairing_bonding_status_image)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // Bound to the view lifecycle, so observation stops in onDestroyView and starts again with
        // the next view.
        viewModel.state.toLiveData().observe(viewLifecycleOwner, observer)
    }

    private fun onNotReady() {
        // Leaving a result state cancels the auto-close, so the screen stays until the user
        // navigates back.
        handler.removeMessages(MESSAGE_ON_SUCCESS_TIMEOUT)
    }

    private val observer = Observer<State> {
        when (it) {
            is State.BondSuccess -> onBondSuccess(it)
            is State.BondFailed -> onBondFailed(it)
            else -> onNotReady()
        }
    }

    companion object {
        fun newInstance(): Fragment {
            return BondStatusFragment()
        }
    }
}

// Posted after a bonding result is shown; closes the screen when delivered.
private const val MESSAGE_ON_SUCCESS_TIMEOUT = 101010
