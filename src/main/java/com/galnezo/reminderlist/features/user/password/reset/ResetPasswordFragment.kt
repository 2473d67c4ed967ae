/*
 * Screen where the user enters an email to ask for a password reset. A tap on the button trims and
 * checks the email locally, then dispatches RequestReset to the view model. State updates enable
 * or disable the button and set the flag that blocks back navigation. The OpenVerification event
 * pushes the PIN verification screen with the returned token. The loading dialog is bound to the
 * view model while the view exists and is detached when the view is destroyed.
 */
package com.galnezo.reminderlist.features.user.password.reset

import android.content.Context
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.theme.fromResource
import com.google.android.material.textfield.TextInputLayout
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.user.password.verify.VerifyPinPath
import com.galnezo.reminderlist.util.removeErrorOnChange
import com.galnezo.reminderlist.util.error
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter

class ResetPasswordFragment : BaseFragment() {

    private lateinit var processingDialog: LoadingDialogPresenter
    private lateinit var viewModel: StateViewModel<ResetPasswordState>

    private lateinit var emailInput: TextInputLayout
    private lateinit var emailView: EditText
    private lateinit var cta: View

    /**
     * Copies the last rendered state so onBackPressed returns false while a request is running.
     */
    private var inProgress = false

    override fun getTitle(context: Context) =
        context.getString(R.string.reset_password_screen_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? =
        inflater.inflate(R.layout.reset_password_fragment_layout, container, false)

    override fun onBackPressed() = !inProgress

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        Toolbar2.FragmentBinder.bind(this)

        processingDialog = LoadingDialogPresenter()

        emailView = view.findViewById(R.id.email)
        emailInput = view.findViewById(R.id.email_input)
        cta = view.findViewById(R.id.cta)
        cta.setOnClickListener {
            // Trimming keeps stray spaces from failing the pattern check. An invalid email shows
            // an error under the field and dispatches nothing.
            val email = emailView.text.trim().toString()

            if (checkEmail(email)) {
                viewModel.dispatch(ResetAction.RequestReset(email))
            }
        }

        viewModel = ViewModelProvider(this, ResetPasswordViewModelFactory())
            .get(ResetPasswordViewModel::class.java)

        viewModel.observe(viewLifecycleOwner) { state ->
            state?.let { renderState(it) }
        }

        emailInput.removeErrorOnChange()
        processingDialog.bindViewModel(this, viewModel)

        // Transient events arrive here rather than through state, so navigation runs once per
        // event and is not replayed when the state is rendered again.
        addSubscription(viewModel.observeEvents(this::processEvents))
    }

    private fun renderState(state: ResetPasswordState) {
        this.inProgress = state.inProgress

        // Works together with the view model's own inProgress check, which drops a second
        // RequestReset sent before this render happens.
        cta.isEnabled = !state.inProgress
    }

    private fun checkEmail(email: String): Boolean {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.error(fromResource(R.string.user_register_validation_invalid_email))
            return false
        }

        return true
    }

    private fun processEvents(event: TransientEvent) {
        when (event) {
            is ResetEvent.OpenVerification -> {
                // Only the token is passed on, and the event's email is unused here. Nothing is
                // pushed if screen is null.
                screen?.push(VerifyPinPath(event.token))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the bindViewModel call in onViewCreated, which runs again each time the view
        // is recreated.
        processingDialog.detach()
    }

    override fun screenName(): String = "reset password"
}
