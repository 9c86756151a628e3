package com.zalsavel.android.qrc.ui.activation

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Hosts the activation flow: first the requirements screen its subclass shows, then the
 * activation fragment once the model has a state to show. An invalid state closes it.
 */
abstract class QrcActivationActivity : AppCompatActivity() {

    internal abstract val activityResources: ActivationActivityResources

    internal abstract fun onCreateActivationFragment(): ActivationFragment

    /** Shows [fragment] in place of the current one. */
    fun navigateTo(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment, fragment.javaClass.name)
            .commitAllowingStateLoss()
    }

    fun setState(state: QrcActivationState) {
        when (state) {
            is QrcActivationState.Initial, is QrcActivationState.Starting -> Unit
            is QrcActivationState.Invalid -> finish()
            is QrcActivationState.Activating,
            is QrcActivationState.NotActivated,
            is QrcActivationState.Activated -> {
                if (supportFragmentManager.findFragmentById(android.R.id.content) !is ActivationFragment) {
                    navigateTo(onCreateActivationFragment())
                }
            }
        }
    }
}
