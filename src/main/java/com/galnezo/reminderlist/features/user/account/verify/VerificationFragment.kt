/*
 * Checks the user's identity with a PIN before running the account action carried by
 * VerificationScreen. onViewCreated wires the PIN field and button, then gets the view model,
 * binds the loading dialog and event stream, and dispatches Initialize with the action. The button
 * is enabled only by state, and a tap sends the trimmed PIN for checking. On success the view
 * model emits ProceedToAction with a token, which opens the password screen for CHANGE_PASSWORD
 * and closes the page for UNKNOWN.
 */
package com.galnezo.reminderlist.features.user.account.verify

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.user.account.AccountAction
import com.galnezo.reminderlist.features.user.password.create.CreatePasswordPath
import com.galnezo.reminderlist.util.error
import com.galnezo.reminderlist.util.removeErrorOnChange
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter
import com.google.android.material.textfield.TextInputLayout

/**
 * Checks the user's identity by a PIN the server e-mails before the account action that
 * VerificationScreen carries, then opens that action with the verified token.
 */
class VerificationFragment : BaseFragment() {
    private lateinit var viewModel: BaseViewModel<VerificationState>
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
            // The PIN is trimmed first; an empty result shows an error on the field and sends
            // nothing.
            val pin = pinView.text.trim().toString()
            if (pin.isEmpty()) {
                pinInput.error(fromResource(R.string.reset_password_empty_pin_error))
            } else {
                viewModel.dispatch(VerificationAction.VerifyPin(pin))
            }
        }

        // The empty-PIN error is cleared as soon as the text changes.
        pinInput.removeErrorOnChange()

        viewModel = ViewModelProvider(this, VerificationViewModelFactory()).get(VerificationViewModel::class.java).apply {
            // The button is enabled only when the state is initialized, no token fetch is running,
            // and a token is present.
            observe(viewLifecycleOwner) { state ->
                // The button waits for the PIN the server sends.
                cta.isEnabled = state.initialized && !state.fetchTokenInProgress && state.token != null
            }
            // The field is assigned inside apply so that the lines below and the button's click
            // handler use this instance.
            viewModel = this

            // The loading dialog follows the view model's progress for this fragment.
            processingDialog.bindViewModel(this@VerificationFragment, viewModel)
            addSubscription(viewModel.observeEvents { processEvents(it) })

            // A screen of another type, or none, yields UNKNOWN, whose ProceedToAction just closes
            // the page.
            val action = (screen as? VerificationScreen)?.action ?: AccountAction.UNKNOWN
            viewModel.dispatch(VerificationAction.Initialize(action))
        }
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is VerificationEffect.NavigateBack -> screen?.popRouter()
            is VerificationEffect.ProceedToAction -> when (event.action) {
                // The verified token goes to the create-password path with true; the two false
                // arguments are passed to navigate.
                AccountAction.CHANGE_PASSWORD -> screen?.navigate(CreatePasswordPath(event.token, true), false, false)
                AccountAction.UNKNOWN -> screen?.popRouter()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Back always pops and reports the press as handled.
        screen?.popRouter()
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.reset_password_verify_pin_fragment_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is detached after the view is torn down, so it cannot outlive this fragment's
        // view.
        processingDialog.detach()
    }

    override fun screenName(): String {
        return "account verification"
    }

    override fun getTitle(context: Context): String? {
        return context.getString(R.string.account_additional_verification)
    }
}
