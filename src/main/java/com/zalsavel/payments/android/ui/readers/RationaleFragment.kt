/*
 * Shows a rationale screen for one unmet card reader requirement, taken from the
 * RequirementsDenied state of the activity-scoped view model, and lets the user act on it.
 * onViewCreated subscribes to that state, creates the RequirementRequestDispatcher and binds the
 * views. Each RequirementsDenied update may pick a new requirement and fill in its image, title,
 * description and button; the button click hands that requirement to the dispatcher. Permission
 * results come back through onRequestPermissionsResult and go to the same dispatcher. The enter
 * transition is held in onCreate and resumed once content is bound, or after one second at most.
 */
package com.zalsavel.payments.android.ui.readers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.commons.accessibility.announceText
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.State
import com.zalsavel.payments.android.models.readers.ReadersSettingsViewModel.ViewIntent
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.Requirement.Authentication
import com.zalsavel.payments.android.readers.core.Requirement.BluetoothEnabled
import com.zalsavel.payments.android.readers.core.Requirement.BluetoothPermission
import com.zalsavel.payments.android.readers.core.Requirement.FineLocationPermission
import com.zalsavel.payments.android.readers.core.Requirement.LocationEnabled
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.RequirementRequestDispatcher
import java.util.concurrent.TimeUnit

class RationaleFragment : Fragment() {

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var image: ImageView
    private lateinit var button: Button
    private lateinit var background: ImageView
    private lateinit var requirementRequestDispatcher: RequirementRequestDispatcher
    /**
     * The requirement now on screen, null until the first RequirementsDenied state arrives; it is
     * kept so that repeated states still listing it don't rebind the screen.
     */
    private var requirement: Requirement? = null

    /**
     * Scoped to the activity, so this fragment shares state and intents with the other fragments
     * hosted by the same activity.
     */
    private val viewModel: CardReadersViewModel by viewModels(ownerProducer = { requireActivity() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The transition waits for the first requirement to be bound; with this timeout it starts
        // anyway after one second if no RequirementsDenied state arrives.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pairing_fragment_rationale, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The dispatcher gets the answer to a permission request it started on this fragment; it
        // is assigned in onViewCreated, so results are expected only after the view exists.
        requirementRequestDispatcher.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties the subscription to the view, so it ends when the
        // view is destroyed and is made again with a new view.
        viewModel
            .state
            .toLiveData()
            .observe(viewLifecycleOwner, stateObserver)
        requirementRequestDispatcher =
            RequirementRequestDispatcher(requireContext().applicationContext)
        title = view.findViewById(R.id.pairing_rationale_title)
        description = view.findViewById(R.id.pairing_rationale_sub_title)
        image = view.findViewById(R.id.pairing_rationale_reader_image)
        button = view.findViewById(R.id.pairing_rationale_button)
        background = view.findViewById(R.id.pairing_rationale_reader_background)

        val backButton: View = view.findViewById(R.id.back_button)
        // Back is not handled here; the view model decides what Return leads to.
        backButton.setOnClickListener { viewModel.intent(ViewIntent.Return) }
    }

    /**
     * Only RequirementsDenied changes the screen; every other state leaves it as it is.
     */
    private val stateObserver = Observer<State> {
        when (it) {
            is State.RequirementsDenied -> onRequirementsDenied(it.requirements)
            else -> {
            }
        }
    }

    private fun onRequirementsDenied(requirements: List<Requirement>) {
        // Rebinds only when nothing is shown yet or the shown requirement is no longer denied.
        // Example: with BluetoothPermission shown, [LocationEnabled, BluetoothPermission] keeps
        // it, while [LocationEnabled] switches to LocationEnabled. An empty list makes first()
        // throw.
        if (requirement == null || !requirements.contains(requirement)) {
            requirement = requirements
                .first()
                .also {
                    // These when blocks are expressions with no else branch, so they compile only
                    // while they cover every Requirement case; a new case needs a branch in each.
                    val drawable = when (it) {
                        Authentication -> R.drawable.requirement_authentication_icon
                        FineLocationPermission -> R.drawable.requirement_location_icon
                        LocationEnabled -> R.drawable.requirement_location_icon
                        BluetoothEnabled -> R.drawable.requirement_bluetooth_icon
                        BluetoothPermission -> R.drawable.requirement_bluetooth_icon
                    }
                    val titleText = when (it) {
                        Authentication -> R.string.login_title
                        FineLocationPermission -> R.string.permission_location_rationale_title
                        LocationEnabled -> R.string.permission_location_rationale_title
                        BluetoothEnabled -> R.string.permission_bluetooth_rationale_turn_on_title
                        BluetoothPermission -> R.string.permission_bluetooth_rationale_title
                    }
                    val descriptionText = when (it) {
                        Authentication -> R.string.login_subtitle
                        FineLocationPermission -> R.string.permission_location_rationale_description
                        LocationEnabled -> R.string.permission_location_rationale_description
                        BluetoothEnabled -> R.string.permission_bluetooth_rationale_turn_on_description
                        BluetoothPermission -> R.string.permission_bluetooth_rationale_description
                    }

                    // Only Authentication gets its own label; every other requirement uses the
                    // platform OK string.
                    val buttonText = when (it) {
                        Authentication -> R.string.login_button
                        else -> android.R.string.ok
                    }

                    image.visibility = View.VISIBLE
                    image.setImageResource(drawable)
                    title.setText(titleText)

                    // The new title is announced so that screen reader users hear the content
                    // change; if the service cannot be cast, the safe cast gives null and nothing
                    // is announced.
                    val accessibilityManager = requireContext()
                        .getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
                    accessibilityManager?.let { manager ->
                        manager.announceText(getString(titleText))
                    }

                    description.setText(descriptionText)
                    button.setText(buttonText)
                    // The lambda captures this requirement, so the click requests the one now on
                    // screen; a later rebind sets a new listener.
                    button.setOnClickListener { _ ->
                        requirementRequestDispatcher.request(
                            this@RationaleFragment,
                            it
                        )
                    }

                    // Resumes the transition held in onCreate once the first requirement has been
                    // drawn.
                    startPostponedEnterTransition()
                }
        }
    }

    companion object {
        /**
         * Takes no arguments, since all content comes from the shared view model.
         */
        fun newInstance(): Fragment {
            return RationaleFragment()
        }
    }
}
