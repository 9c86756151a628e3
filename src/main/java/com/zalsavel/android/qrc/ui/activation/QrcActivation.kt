package com.zalsavel.android.qrc.ui.activation

import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LiveData
import com.zalsavel.android.commons.accessibility.getAccessibilityManager
import com.zalsavel.android.commons.accessibility.isFontScaleEnabled
import com.zalsavel.android.qrc.activation.QrcActivationFailureReason

/** What the activation screens show. */
sealed class QrcActivationState {
    object Initial : QrcActivationState()
    object Starting : QrcActivationState()
    /** Nothing to activate here (not signed in, or the feature is off): the screen closes. */
    object Invalid : QrcActivationState()
    /** [subtitleStep] grows with the time since [startTime] (elapsed-realtime milliseconds). */
    class Activating(val startTime: Long, val subtitleStep: Int) : QrcActivationState()
    /** [error] is shown when an activation attempt failed. */
    class NotActivated(val error: QrcActivationFailureReason?) : QrcActivationState()
    class Activated(val enabled: Boolean) : QrcActivationState()
}

/** The activation screen's model. */
interface QrcActivationViewModel {
    val state: LiveData<QrcActivationState>

    fun onStart()
    fun onDispose()
    fun onSwitchChanged(enabled: Boolean)
    fun onActivateClick()
    fun onLinkClick(type: QrcLinkType): Intent?
    fun onPageChanged(position: Int, isLastPage: Boolean)
    fun onBottomSheetExpanded()
}

/** One page of the activation carousel. */
class ActivationPagerItem(@StringRes val textResource: Int, @DrawableRes val drawableResource: Int)

class ActivationPagerContent(val items: List<ActivationPagerItem>)

/** The accessible layout serves screen-reader users and large fonts. */
enum class ActivationLayoutType { Default, Accessibility }

fun Context.toLayoutType(): ActivationLayoutType =
    if (getAccessibilityManager().isTouchExplorationEnabled || isFontScaleEnabled()) {
        ActivationLayoutType.Accessibility
    } else {
        ActivationLayoutType.Default
    }

/** The activation fragment's texts, besides the bottom sheet header's. */
internal interface ActivationFragmentResources : ActivationBottomSheetHeaderView.ViewResources {
    @get:StringRes val activatedAnnouncement: Int
    @get:StringRes val activationDetailsTitle: Int
    @get:StringRes val activationDetailsBody: Int
}

/** The activation activity's per-brand resources. */
internal interface ActivationActivityResources
