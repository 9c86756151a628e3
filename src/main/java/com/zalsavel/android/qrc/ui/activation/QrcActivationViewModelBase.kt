/*
 * Turns the activation manager's observed state into UI state published through LiveData. While
 * activation runs, a main-thread Handler ticks every second so the subtitle step moves forward
 * with elapsed time. It also reports analytics events on chosen state transitions and on user
 * actions. onStart subscribes only once, starting from Initial. onDispose unsubscribes and cancels
 * any pending ticks. Link clicks become ACTION_VIEW intents built from the URLs that infoProvider
 * supplies.
 */
package com.zalsavel.android.qrc.ui.activation

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import androidx.lifecycle.MutableLiveData

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.qrc.activation.QrcActivationManager
import com.zalsavel.android.qrc.analytics.ActivationAnalyticsReporter

import java.util.UUID
import java.util.concurrent.TimeUnit

class QrcActivationViewModelBase(private val id: UUID, private val activationReporter: ActivationAnalyticsReporter, private val activationManager: QrcActivationManager, private val infoProvider: QrcInfoProvider) : QrcActivationViewModel {
  override val state = MutableLiveData<QrcActivationState>(QrcActivationState.Initial)
  /**
   * Turns true at the first Activating state and never goes back to false. Until then a failure
   * maps to NotActivated with a null reason, so no error is shown for it.
   */
  private var showError = false
  private val handler = Handler(Looper.getMainLooper())
  private val qrcState = object : StateObserver<QrcActivationManager.State> {

    override fun onNext(value: QrcActivationManager.State) {
      // Determine new state
      val currentState = state.value
      // When the UI is already Activating, its startTime is kept, so the step counts from the
      // first Activating state. For example, a start at 10000 ms and a current time of 35000 ms
      // give 25 s, which is step 1.
      var newActivationState = when (value) {
        QrcActivationManager.State.Unknown -> QrcActivationState.Invalid
        QrcActivationManager.State.FeatureNotEnabled -> QrcActivationState.Invalid
        is QrcActivationManager.State.Activating -> {
          showError = true
          when (currentState) {
            is QrcActivationState.Activating -> QrcActivationState.Activating(currentState.startTime, now.toActivatingStep(currentState.startTime))
            else -> now.let { QrcActivationState.Activating(it, it.toActivatingStep(it)) }
          }
        }
        is QrcActivationManager.State.ActivationFailed -> QrcActivationState.NotActivated(value.reason.takeIf { showError })
        QrcActivationManager.State.NotActivated -> QrcActivationState.NotActivated(null)
        is QrcActivationManager.State.Activated -> QrcActivationState.Activated(value.enabled)
      }

      // Handle reporting
      if ((currentState is QrcActivationState.Initial) && (value is QrcActivationManager.State.FeatureNotEnabled)) {
        activationReporter.reportFeatureFlagMissing()
      }
      if ((currentState !is QrcActivationState.Activating) && (newActivationState is QrcActivationState.Activating)) {
        // The tick is started only on entering Activating. updateActivatingState then reposts
        // itself every second.
        handler.postDelayed({ updateActivatingState() }, TimeUnit.SECONDS.toMillis(1L))
      }
      if ((currentState is QrcActivationState.Activating) && (newActivationState !is QrcActivationState.Activating)) {
        // Passing null removes every pending post on this handler, which ends the tick loop.
        handler.removeCallbacksAndMessages(null)
      }
      if ((currentState is QrcActivationState.Activating) && (value is QrcActivationManager.State.ActivationFailed)) {
        // An error is reported only when the previous UI state was Activating.
        activationReporter.reportActivationError(value.reason)
      }
      if ((currentState is QrcActivationState.Activating) && (newActivationState is QrcActivationState.Activated)) {
        activationReporter.reportActivationCompleted()
      }
      // A toggle is reported only when two Activated states in a row differ in enabled.
      if ((currentState is QrcActivationState.Activated) && (newActivationState is QrcActivationState.Activated) && (currentState.enabled != newActivationState.enabled)) {
        activationReporter.reportTogged(newActivationState.enabled)
      }

      // Update state
      state.value = newActivationState
    }

    // elapsedRealtime is monotonic, so changes to the wall clock cannot distort the elapsed step.
    private val now get() = SystemClock.elapsedRealtime()

    // Does nothing once the state has left Activating, so a stray pending tick neither updates the
    // state nor reposts.
    private fun updateActivatingState() {
      (state.value as? QrcActivationState.Activating)?.let { current ->
        state.value = QrcActivationState.Activating(current.startTime, now.toActivatingStep(current.startTime))
        handler.postDelayed(::updateActivatingState, TimeUnit.SECONDS.toMillis(1L))
      }
    }

    // Subtitle step by elapsed seconds: 0 below 20, 1 below 40, 2 afterwards
    private fun Long.toActivatingStep(time: Long) = when (TimeUnit.MILLISECONDS.toSeconds(this - time)) {
      in Long.MIN_VALUE..19L -> 0
      in 20L..39L -> 1
      else -> 2
    }
  }

  override fun onSwitchChanged(enabled: Boolean) = activationManager.action(QrcActivationManager.Action.SetEnabled(enabled))

  override fun onActivateClick() {
    performActivation()
    activationReporter.reportClickedActivate()
  }

  fun performActivation() = activationManager.action(QrcActivationManager.Action.Activate(id))
  /**
   * Returns null when infoProvider has no URL for the type.
   */
  fun performLinkClick(type: QrcLinkType) = infoProvider.getLinks()[type]?.let {
    Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(it) }
  }

  override fun onDispose() {
    // The observer is removed before pending ticks are cleared, so no new Activating value can
    // restart the loop afterwards.
    activationManager.state.removeObserver(qrcState)
    handler.removeCallbacksAndMessages(null)
    activationReporter.reportScreenClosed()
  }

  override fun onStart() {
    // This guard keeps the observer from being added more than once. The state becomes Starting
    // before the subscription.
    if (state.value !is QrcActivationState.Initial) return

    state.value = QrcActivationState.Starting
    activationManager.state.addObserver(qrcState)
    activationReporter.reportScreenOpen()
  }

  override fun onLinkClick(type: QrcLinkType): Intent? {
    // Each click event is reported only when an intent could be built.
    return performLinkClick(type).also {
      if (it != null) {
        when (type) {
          QrcLinkType.READ_MORE -> activationReporter.reportClickedReadMore()
          QrcLinkType.GENERAL_TERMS -> activationReporter.reportClickedGeneralTerms()
          QrcLinkType.PAYMENT_TERMS -> activationReporter.reportClickedPaymentsTerms()
          QrcLinkType.PRIVACY_TERMS -> activationReporter.reportClickedPrivacyTerms()
        }
      }
    }
  }

  override fun onPageChanged(position: Int, isLastPage: Boolean) {
    // Page 1 counts as the start of scrolling and is reported each time position 1 is reached.
    if (position == 1) activationReporter.reportStartPagerScroll()
    if (isLastPage) activationReporter.reportShowPagerLastPage()
  }

  override fun onBottomSheetExpanded() {
    activationReporter.reportReportBottomSheetExpanded()
  }
}
