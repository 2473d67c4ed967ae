/*
 * Pin-entry screen of the password reset flow: it wires up the pin field and the button, obtains a
 * VerifyPinViewModel and forwards user input to it as actions. On view creation it observes state,
 * binds the loading dialog and subscribes to transient events, then dispatches Initialize with the
 * token from its VerifyPinPath. Clicking the button validates the trimmed pin and dispatches
 * Verify. An OpenCreatePassword event pushes the create-password screen.
 */
package com.galnezo.reminderlist.features.user.password.verify

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.user.password.create.CreatePasswordPath
import com.galnezo.reminderlist.util.removeErrorOnChange
import com.galnezo.reminderlist.util.error
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter
import app.theme.fromResource

class VerifyPinFragment : BaseFragment() {
    private lateinit var viewModel: BaseViewModel<VerifyPinState>
    private lateinit var processingDialog: LoadingDialogPresenter

    private lateinit var pinView: EditText
    private lateinit var pinInput: TextInputLayout
    private lateinit var cta: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Toolbar2.FragmentBinder.bind(this)

        processingDialog = LoadingDialogPresenter()

        pinView = view.findViewById(R.id.pin)
        pinInput = view.findViewById(R.id.pin_input)
        cta = view.findViewById(R.id.cta)


        cta.setOnClickListener {
            // Surrounding whitespace is trimmed, so a pin of only spaces counts as empty and is
            // rejected.
            val pin = pinView.text.trim().toString()

            if (validatePin(pin)) {
                viewModel.dispatch(VerifyPinAction.Verify(pin))
            }
        }

        pinInput.removeErrorOnChange()

        viewModel = ViewModelProvider(this, VerifyPinViewModelFactory()).get(VerifyPinViewModel::class.java).apply {
            observe(viewLifecycleOwner) { state ->
                state ?: return@observe

                // Uninitialized states are skipped, so the button keeps its layout default until
                // initialized becomes true.
                if (state.initialized) {
                    renderState(state)
                }
            }

            viewModel = this

            processingDialog.bindViewModel(this@VerifyPinFragment, viewModel)
            addSubscription(viewModel.observeEvents {
                processEvents(it)
            })

            // If the current screen is not a VerifyPinPath, Initialize is never dispatched.
            val token = (screen as? VerifyPinPath)?.token ?: return@apply

            viewModel.dispatch(VerifyPinAction.Initialize(token))
        }
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is VerifyPinEvent.OpenCreatePassword -> {
                screen?.push(CreatePasswordPath(event.token, false))
            }
        }
    }

    private fun renderState(viewState: VerifyPinState) {
        // Keeping the button disabled while a request is in progress stops repeated Verify
        // dispatches.
        cta.isEnabled = !viewState.inProgress
    }

    /**
     * An empty pin returns false and shows an error on the pin input, and any other pin passes.
     */
    private fun validatePin(pin: String): Boolean {
        if (pin.isEmpty()) {
            pinInput.error(fromResource(R.string.reset_password_empty_pin_error))
            return false
        }

        return true
    }

    /**
     * Back pops the router this screen lives in.
     */
    override fun onBackPressed(): Boolean {
        screen?.popRouter()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reset_password_verify_pin_fragment_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaching here releases the dialog's view-model binding made in onViewCreated.
        processingDialog.detach()
    }

    override fun screenName(): String {
        return "verify pin"
    }

    override fun getTitle(context: Context): String? {
        return context.getString(R.string.reset_password_verify_pin_screen_title)
    }
}
