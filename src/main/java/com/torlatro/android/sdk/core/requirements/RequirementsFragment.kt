/*
 * Shows a full-screen explanation for the first unmet requirement and reports a granted or
 * cancelled code to the parent fragment manager. Builder stores requirement names and an optional
 * scope in the arguments. onViewCreated reads them back, puts Authentication first when a scope is
 * set, and observes the requirements manager's state. Each Denied state is narrowed to the
 * requested requirements and fills the title, description, icon and button; the button runs the
 * matching request method. Once nothing requested is denied, any scope is checked and, if missing,
 * elevated through the authentication manager before a result is sent.
 */
package com.torlatro.android.sdk.core.requirements

import android.Manifest.permission
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.torlatro.android.sdk.core.R
import com.torlatro.android.sdk.core.auth.AuthenticationManager
import com.torlatro.android.sdk.core.context.KeyTag
import com.torlatro.android.sdk.core.context.TorlatroGlobalContext
import java.util.concurrent.TimeUnit

class RequirementsFragment : Fragment() {

    /**
     * parentFragmentManager throws when the fragment is not associated with a manager, so catching
     * it lets setResult drop a result that arrives after detach instead of crashing.
     */
    private val parentFragmentManagerOrNull: FragmentManager?
        get() {
            return try {
                parentFragmentManager
            } catch (exception: Exception) {
                null
            }
        }

    /**
     * Looked up in the global context on first access, not while the fragment is being
     * constructed.
     */
    private val requirementsManager: RequirementsManager by lazy {
        TorlatroGlobalContext.get(KeyTag(RequirementsManager::class.java), null)
    }

    private val authenticationManager: AuthenticationManager by lazy {
        TorlatroGlobalContext.get(KeyTag(AuthenticationManager::class.java), null)
    }

    /**
     * Maps a permission name to true when its last request was refused. Once fine location is
     * marked true, the button opens the app's settings page instead of asking again.
     */
    private val deniedMap = mutableMapOf<String, Boolean>()

    /**
     * The requirement currently on screen. It starts as null, so the first Denied state always
     * draws the screen.
     */
    private var requirement: Requirement? = null

    /**
     * Rebuilt from the argument names on each access. valueOf throws if a stored name is not a
     * constant.
     */
    private val requirements: List<Requirement>?
        get() = arguments?.getStringArray(EXTRA_REQUIREMENTS)?.map { Requirement.valueOf(it) }

    /**
     * Present only when Builder.scope was called. A non-null value adds an Authentication step and
     * a scope check.
     */
    private val scope: Scope?
        get() = arguments?.getString(EXTRA_SCOPES)?.let { Scope.valueOf(it) }

    private fun onRequestAuthentication() {
        authenticationManager.login(requireActivity())
    }

    private fun onRequestBluetoothEnabled() {
        startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }

    private fun onRequestLocationEnabled() {
        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }

    private fun onRequestLocationPermission() {
        // Before API 23 there are no runtime permissions to ask for, so on those versions the
        // button does nothing for this requirement.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return

        if (deniedMap[permission.ACCESS_FINE_LOCATION] == true) {
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", requireContext().packageName, null)
            })
        } else {
            permissionLauncher.launch(arrayOf(permission.ACCESS_FINE_LOCATION))
        }
    }

    /**
     * Overwrites earlier answers, storing true for each refused permission and false for each
     * granted one.
     */
    private fun onRequestPermissionResult(result: Map<String, Boolean>) {
        result.forEach { (key, value) ->
            deniedMap[key] = !value
        }
    }

    /**
     * Leaves the screen as it is while the shown requirement is still denied. For example, if
     * LocationEnabled is shown and the denied list is [Authentication, LocationEnabled], nothing
     * changes; if the list is [BluetoothEnabled], the screen switches to Bluetooth. The list must
     * not be empty because of first(), and filter only produces non-empty Denied lists.
     */
    private fun onRequirementsDenied(requirements: List<Requirement>) {
        if (requirement in requirements)
            return

        val next = requirements.first().also {
            requirement = it
        }

        // Only Authentication gets a login label; every other requirement uses the platform OK
        // text.
        val buttonTextRes: Int = when (next) {
            Requirement.Authentication -> R.string.login_button
            else -> android.R.string.ok
        }

        val iconRes: Int = when (next) {
            Requirement.Authentication -> R.drawable.requirement_authentication_icon
            Requirement.FineLocationPermission -> R.drawable.requirement_location_icon
            Requirement.LocationEnabled -> R.drawable.requirement_location_icon
            Requirement.BluetoothEnabled -> R.drawable.requirement_bluetooth_icon
        }

        val messageTitleRes: Int = when (next) {
            Requirement.Authentication -> R.string.login_title
            Requirement.FineLocationPermission -> R.string.permission_location_rationale_title
            Requirement.LocationEnabled -> R.string.permission_location_rationale_title
            Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_title
        }

        val messageDescriptionRes: Int = when (next) {
            Requirement.Authentication -> R.string.login_subtitle
            Requirement.FineLocationPermission -> R.string.permission_location_rationale_description
            Requirement.LocationEnabled -> R.string.permission_location_rationale_description
            Requirement.BluetoothEnabled -> R.string.permission_bluetooth_rationale_description
        }

        image.visibility = View.VISIBLE
        image.setImageResource(iconRes)
        title.setText(messageTitleRes)
        description.setText(messageDescriptionRes)

        button.apply {
            setText(buttonTextRes)

            // Captures next, so a click requests the requirement that was shown when this listener
            // was set.
            setOnClickListener {
                request(next)
            }
        }
    }

    /**
     * Sends granted on Success and cancelled on Failure; any other result type sends nothing.
     */
    internal fun onVerifyScopes(scope: Scope) {
        authenticationManager.elevate(requireActivity(), scope) {
            if (it is Success)
                setResult(RESULT_CODE_GRANTED)

            if (it is Failure)
                setResult(RESULT_CODE_CANCELLED)
        }
    }

    private fun request(requirement: Requirement) {
        when (requirement) {
            Requirement.Authentication -> onRequestAuthentication()
            Requirement.FineLocationPermission -> onRequestLocationPermission()
            Requirement.LocationEnabled -> onRequestLocationEnabled()
            Requirement.BluetoothEnabled -> onRequestBluetoothEnabled()
        }
    }

    /**
     * Registered in a property initializer so that it exists before the fragment is created, which
     * the Activity Result API requires.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        onRequestPermissionResult(it)
    }

    /**
     * Listeners on the parent manager receive the bundle under RESULT_TAG and read the code from
     * RESULT_EXTRA_CODE.
     */
    internal fun setResult(code: Int) {
        val result = Bundle().apply {
            putInt(RESULT_EXTRA_CODE, code)
        }

        parentFragmentManagerOrNull?.setFragmentResult(RESULT_TAG, result)
    }

    private lateinit var button: Button
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var image: ImageView
    private lateinit var background: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the enter transition until the first Denied screen is drawn, or for at most one
        // second.
        postponeEnterTransition(1, TimeUnit.SECONDS)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.requirements_fragment_rationale, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = view.findViewById(R.id.requirements_rationale_title)
        description = view.findViewById(R.id.requirements_rationale_sub_title)
        image = view.findViewById(R.id.requirements_rationale_reader_image)
        button = view.findViewById(R.id.requirements_rationale_button)
        background = view.findViewById(R.id.requirements_rationale_reader_background)
        toolbar = view.findViewById(R.id.toolbar)

        // The toolbar's navigation button reports cancellation and does not check any requirement.
        toolbar.setNavigationOnClickListener {
            setResult(RESULT_CODE_CANCELLED)
        }

        val scope = scope
        // Copied into a mutable list so that Authentication can be put at the front without
        // changing the arguments.
        val requirements = this.requirements?.toMutableList() ?: mutableListOf()

        // Add authentication requirement if scope is defined
        if (scope != null && Requirement.Authentication !in requirements) {
            requirements.add(0, Requirement.Authentication)
        }

        // Bound to the view's lifecycle, so updates stop when the view is destroyed and start
        // again with a new view.
        requirementsManager
            .state
            .toLiveData()
            .observe(viewLifecycleOwner) {
                // Denied requirements that were not requested are ignored here, so they count as
                // granted.
                val state = it.filter(requirements)

                when (state) {
                    is RequirementsManager.State.Denied -> {
                        onRequirementsDenied(state.requirements)
                        startPostponedEnterTransition()
                    }
                    else -> {
                        when (scope) {
                            is Scope -> authenticationManager.hasScopes(scope) {
                                if (it)
                                    setResult(RESULT_CODE_GRANTED)
                                else
                                    onVerifyScopes(scope)
                            }
                            else -> setResult(RESULT_CODE_GRANTED)
                        }
                    }
                }
            }
    }

    /**
     * Collects requirements and a scope, then writes them as strings into the new fragment's
     * arguments.
     */
    class Builder() {

        private var requirements: List<Requirement>? = null

        private var scope: Scope? = null

        fun build() = RequirementsFragment().apply {
            arguments = Bundle().apply {
                // With no requirements the key is left out, so the requirements getter returns
                // null and only the scope drives the flow.
                this@Builder.requirements?.map { it.name }?.let { putStringArray(EXTRA_REQUIREMENTS, it.toTypedArray()) }
                this@Builder.scope?.let { putString(EXTRA_SCOPES, it.name) }
            }
        }

        /**
         * Each call appends, so call order becomes the order in which denied requirements are
         * shown; duplicates are kept.
         */
        fun requirement(requirement: Requirement) = apply { requirements = requirements.orEmpty() + listOf(requirement) }

        fun scope(scope: Scope) = apply { this.scope = scope }
    }

    companion object {
        const val RESULT_EXTRA_CODE = "RequirementsFragment:RESULT_EXTRA_CODE"
        const val RESULT_TAG = "RequirementsFragment:RESULT_TAG"

        /**
         * Values of the code stored under RESULT_EXTRA_CODE.
         */
        const val RESULT_CODE_CANCELLED = 0
        const val RESULT_CODE_GRANTED = 1
    }
}

/**
 * Argument keys are private to this file, so only Builder writes them and only the fragment reads
 * them.
 */
private const val EXTRA_REQUIREMENTS = "RequirementsFragment:EXTRA_REQUIREMENTS"

private const val EXTRA_SCOPES = "RequirementsFragment:EXTRA_SCOPES"
