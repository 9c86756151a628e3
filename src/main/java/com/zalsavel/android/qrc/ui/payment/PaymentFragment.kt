/*
 * Hosts a payment screen whose toolbar and child content follow a QrcPaymentState: setState maps
 * each state to an open handler, and each handler sets the toolbar, shows or hides the info
 * button, then swaps in a child fragment made by a subclass factory. onViewCreated must run before
 * setState, since the handlers use the lateinit toolbar and infoButton views. lastTag is shared by
 * all handlers so that a state needing the child type already shown leaves the screen unchanged.
 * The info menu item pushes an info fragment over the whole activity content through the parent
 * manager.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.zalsavel.android.qrc.sdk.api.R

internal abstract class PaymentFragment : Fragment() {

    /**
     * Class name of the last child fragment committed; null until the first navigation.
     */
    private var lastTag: String? = null

    lateinit var toolbar: Toolbar
    private lateinit var infoButton: View

    abstract val fragmentResources: PaymentFragmentResources

    /**
     * Skips the commit when the new fragment has the same class as the current one, so going from
     * Starting to Scanned keeps the existing loading fragment and drops the new instance.
     */
    private fun navigateTo(fragment: Fragment) {
        val tag = fragment.javaClass.name
        if (lastTag == tag) {
            return
        }

        // Runs at once without a back stack entry, so back never steps between payment states;
        // allowing state loss lets state updates land after onSaveInstanceState.
        childFragmentManager.beginTransaction()
            .disallowAddToBackStack()
            .setReorderingAllowed(true)
            .replace(R.id.child_container, fragment)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commitNowAllowingStateLoss()

        lastTag = tag
    }

    private fun setVisible(view: View, visible: Boolean) {
        // INVISIBLE keeps the button's layout space so the toolbar doesn't shift, and the
        // accessibility flag also hides it and its children from screen readers.
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        view.isEnabled = visible
        view.importantForAccessibility = if (visible) View.IMPORTANT_FOR_ACCESSIBILITY_AUTO else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    abstract fun onCreateLoadingFragment(): LoadingFragment

    abstract fun onCreateQrCodeFragment(): QrCodeFragment

    abstract fun onCreateFailedFragment(): FailedFragment

    abstract fun onCreateInfoFragment(): InfoFragment

    open fun onAuthorizing() {
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = false
        setVisible(infoButton, false)
        navigateTo(onCreateLoadingFragment())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.qrc_payment_fragment, container, false)

    open fun onFailed(state: QrcPaymentState.Failed) {
        toolbar.visibility = View.INVISIBLE
        toolbar.isEnabled = false
        setVisible(infoButton, false)
        // With finish set, only the toolbar is hidden and the current child stays.
        if (!state.finish) {
            navigateTo(onCreateFailedFragment())
        }
    }

    open fun onInProgress() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true
        setVisible(infoButton, true)
        navigateTo(onCreateQrCodeFragment())
    }

    open fun onScanned() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true
        setVisible(infoButton, false)
        navigateTo(onCreateLoadingFragment())
    }

    fun onShowInfoFragment() {
        // Added over android.R.id.content of the parent manager with a back stack entry, so back
        // removes it; the four animations are enter, exit, pop enter and pop exit.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right
            )
            .add(android.R.id.content, onCreateInfoFragment())
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    open fun onStarting() {
        toolbar.visibility = View.VISIBLE
        toolbar.isEnabled = true
        setVisible(infoButton, false)
        navigateTo(onCreateLoadingFragment())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.title = getString(fragmentResources.title)
        toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        toolbar.inflateMenu(R.menu.qrc_payment_menu)
        // Returns true for every item, so all menu clicks count as handled.
        toolbar.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == R.id.qrc_payment_more_info) {
                onShowInfoFragment()
            }
            true
        }

        // Looks up the menu item's view by its id inside the toolbar; this works only after
        // inflateMenu above.
        infoButton = toolbar.findViewById(R.id.qrc_payment_more_info)
        infoButton.contentDescription = getString(fragmentResources.learnMoreContentDesc)
    }

    fun setState(state: QrcPaymentState) {
        when (state) {
            is QrcPaymentState.Starting -> onStarting()
            is QrcPaymentState.InProgress -> onInProgress()
            is QrcPaymentState.Scanned -> onScanned()
            is QrcPaymentState.Authorizing -> onAuthorizing()
            is QrcPaymentState.Failed -> onFailed(state)
        }
    }
}
