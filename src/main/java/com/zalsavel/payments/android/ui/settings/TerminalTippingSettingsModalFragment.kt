/*
 * Shows a non-draggable bottom sheet for editing three tipping percentage presets with an in-sheet
 * keypad instead of the system keyboard. Each key press becomes an UpdateValue intent that carries
 * the index of the focused field and goes to the activity-scoped TippingSettingsViewModel. That
 * model's state LiveData drives the fields back: EditTippingPercent rewrites text, caret and error
 * styling, and TippingPercent dismisses the sheet. Sheet sizing waits for the dialog's show
 * listener, so the focus listeners check that behavior is initialized before expanding. Confirm
 * and close send SaveChanges and Cancel.
 */
package com.zalsavel.payments.android.ui.settings

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ScrollView

import androidx.fragment.app.viewModels

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.zalsavel.android.tipping.ui.keypad.KeypadView
import com.zalsavel.payments.android.models.settings.TippingSettingsViewModel
import com.zalsavel.payments.android.models.settings.TippingSettingsViewModel.GratuityError.GratuityEmpty
import com.zalsavel.payments.android.models.settings.TippingSettingsViewModel.GratuityError.GratuityTooHigh
import com.zalsavel.payments.android.models.settings.TippingSettingsViewModel.State
import com.zalsavel.payments.android.models.settings.TippingSettingsViewModel.ViewIntent
import com.zalsavel.payments.android.ui.R
import com.zalsavel.ui.components.textfield.OttoTextField

class TerminalTippingSettingsModalFragment : BottomSheetDialogFragment() {

    /**
     * Scoped to the activity, so this fragment edits the same view model instance as the activity
     * and any other fragment that shares it.
     */
    private val viewModel: TippingSettingsViewModel by viewModels({ requireActivity() })

    private var bottomSheet: View? = null
    /**
     * Assigned only inside the dialog's show listener, so any earlier access must check
     * ::behavior.isInitialized first.
     */
    private lateinit var behavior: BottomSheetBehavior<*>
    private lateinit var close: View
    private lateinit var keypad: KeypadView
    private var scrollView: ScrollView? = null
    private lateinit var confirmButton: Button

    /**
     * Returns the OttoTextField only when it sits exactly three parents above a focused
     * TextInputEditText; any other view or nesting depth yields null, and the keypad press is then
     * ignored.
     */
    private fun getFocusedOttoTextField(view: View?): OttoTextField? {
        if (view == null) return null
        if (view is TextInputEditText) {
            val parent: ViewParent? =
                view.parent.parent.parent
            if (parent is OttoTextField) return parent
        }
        return null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.TouchSettingsBottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.modal_fragment_tipping_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Measuring with zero specs (unspecified) gives measured sizes before layout, so the show
        // listener can read the peek view's measuredHeight.
        view.measure(0, 0)
        dialog?.apply {
            setOnShowListener { dialogInterface ->
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                // The !! makes a missing design_bottom_sheet frame throw when the dialog is shown.
                behavior = bottomSheetDialog.findViewById<FrameLayout>(
                    R.id.design_bottom_sheet
                )!!
                    .let { layout ->
                        bottomSheetDialog.setCancelable(false)
                        BottomSheetBehavior.from(layout).apply {
                            layout.layoutParams = layout.layoutParams.apply {
                                // Setting the sheet's height to the full screen height makes the
                                // expanded state fill the display, while the collapsed state shows
                                // only the peek section.
                                height = Resources.getSystem().displayMetrics.heightPixels
                            }
                            peekHeight =
                                view.findViewById<View>(R.id.settings_presets_peek).measuredHeight
                            // The sheet starts collapsed at the peek height, and with dragging off
                            // only a preset field gaining focus expands it.
                            state = BottomSheetBehavior.STATE_COLLAPSED
                            isDraggable = false
                        }
                    }
            }
        }

        bottomSheet = view.findViewById(R.id.bottom_sheet)
        confirmButton = view.findViewById(R.id.confirm_button)
        // Values are entered through the in-sheet keypad, so the system keyboard stays hidden
        val presetInput1 = view.findViewById<OttoTextField>(R.id.tipping_preset_1_input)
        // The same setting is applied to all three preset fields.
        presetInput1.textInputEditText.showSoftInputOnFocus = false
        val presetInput2 = view.findViewById<OttoTextField>(R.id.tipping_preset_2_input)
        presetInput2.textInputEditText.showSoftInputOnFocus = false
        val presetInput3 = view.findViewById<OttoTextField>(R.id.tipping_preset_3_input)
        presetInput3.textInputEditText.showSoftInputOnFocus = false
        keypad = view.findViewById(R.id.settings_presets_keypad)
        keypad.setAction(KeypadView.Action.BACK)
        keypad.setKeypadMode(KeypadView.Mode.DOUBLE_ZERO)
        close = view.findViewById(R.id.settings_modal_close)
        scrollView = view.findViewById(R.id.scroll_view)

        viewModel.state.observe(viewLifecycleOwner) { state ->
            when (state) {
                is State.TippingPercent -> {
                    // A TippingPercent state means editing has ended, so the sheet closes itself
                    // instead of waiting for a user action.
                    dismiss()
                }

                State.NoConfiguration,
                State.Loading,
                State.NotAvailable,
                is State.TippingExtra,
                is State.TippingTotal -> {

                }

                is State.EditTippingPercent -> {
                    // zip stops at the shorter list, so with only two percentages the third field
                    // keeps its previous text and error state.
                    listOf(presetInput1, presetInput2, presetInput3).zip(state.percentages.take(3))
                        .forEach { (preset, percentPreset) ->
                            preset.textInputEditText.setText(
                                percentPreset.percentage?.toString()
                                    ?: ""
                            )
                            // Only the field being typed into gets its caret placed after the new
                            // text, e.g. "15" puts it at position 2, so the next key press
                            // continues from the end.
                            if (preset.hasFocus()) {
                                preset.textInputEditText.setSelection(
                                    percentPreset.percentage?.toString()
                                        ?.length ?: 0
                                )
                            }
                            when (percentPreset.error) {
                                // The message is formatted with the state's maximum percentage.
                                GratuityTooHigh -> preset.setErrorState(
                                    getString(
                                        R.string.touch_settings_tipping_gratuity_too_high,
                                        state.maxTippingPercentage
                                    )
                                )
                                // An empty message marks the field as an error without showing any
                                // text.
                                GratuityEmpty -> preset.setErrorState("")
                                // A null error resets the field to the default style, which clears
                                // any error shown by an earlier state.
                                null -> preset.setDefaultState()
                                else -> {}
                            }
                        }
                }
            }
        }

        presetInput1.textInputEditText.apply {
            // Gaining focus expands the sheet so the keypad is visible. Before the dialog has
            // shown, behavior is uninitialized and nothing happens.
            onFocusChangeListener = OnFocusChangeListener { _, focused ->
                if (focused && ::behavior.isInitialized)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        presetInput2.textInputEditText.apply {
            onFocusChangeListener = OnFocusChangeListener { _, focused ->
                if (focused && ::behavior.isInitialized)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        presetInput3.textInputEditText.apply {
            onFocusChangeListener = OnFocusChangeListener { _, focused ->
                if (focused && ::behavior.isInitialized)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        keypad.setKeyPadPressListener { keypad ->
            val focus = view.findFocus() as? TextInputEditText
            if (focus != null) {
                val field = getFocusedOttoTextField(focus)
                if (field != null) {
                    // The field's view id maps to its position in the view model's preset list.
                    // Any other id throws, so adding a fourth field needs a new branch here.
                    val index = when (field.id) {
                        presetInput1.id -> 0
                        presetInput2.id -> 1
                        presetInput3.id -> 2
                        else -> throw Exception("Unknown id ${field.id}")
                    }
                    // The view model applies the key and publishes a new EditTippingPercent state,
                    // and the observer above writes that text back into the field.
                    viewModel.intent(
                        ViewIntent.UpdateValue(
                            keypad.type,
                            keypad.value,
                            index
                        )
                    )
                }
            }
        }

        confirmButton.setOnClickListener {
            // This button does not dismiss the sheet; the sheet closes when the resulting state is
            // TippingPercent.
            viewModel.intent(ViewIntent.SaveChanges)
        }
        close.setOnClickListener {
            viewModel.intent(ViewIntent.Cancel)
        }
    }

    companion object {
        /**
         * Takes no arguments because all data comes from the shared view model.
         */
        fun newInstance(): TerminalTippingSettingsModalFragment {
            return TerminalTippingSettingsModalFragment()
        }
    }
}
