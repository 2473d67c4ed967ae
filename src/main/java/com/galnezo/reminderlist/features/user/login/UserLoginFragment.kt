/*
 * Shows the e-mail and password login form, checks the input on the device, and sends login
 * requests to the same register view model that handles Google sign-in. GoogleSignInHandler and
 * the form's button both dispatch actions to that view model. Its state sets isBusy and drives the
 * loading dialog. Its one-off events decide where to go next: a dismissal pops the router, a new
 * user's success starts MainActivity, and any other success moves on to LoginScreen.
 */
package com.galnezo.reminderlist.features.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.theme.fromResource
import app.theme.text
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.user.password.reset.ResetPasswordScreen
import com.galnezo.reminderlist.features.user.register.RegisterAction
import com.galnezo.reminderlist.features.user.register.RegisterResult
import com.galnezo.reminderlist.features.user.register.RegisterScreen
import com.galnezo.reminderlist.features.user.register.RegisterViewModelFactory
import com.galnezo.reminderlist.features.user.register.UserRegisterViewModel
import com.galnezo.reminderlist.features.user.register.google.GoogleSignInHandler
import com.galnezo.reminderlist.util.error
import com.galnezo.reminderlist.util.removeErrorOnChange
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter
import com.google.android.material.textfield.TextInputLayout

/**
 * Logs an existing account in with its e-mail and password (POST /login) or a Google account,
 * then runs the first sync ([LoginScreen]); new Google accounts go straight to the app.
 */
class UserLoginFragment : BaseFragment() {

    private lateinit var viewModel: UserRegisterViewModel
    private lateinit var googleLoginComponent: GoogleSignInHandler
    private lateinit var processingDialog: LoadingDialogPresenter
    /**
     * Copies state.inProgress from the view model so that onBackPressed can block Back while a
     * request is running.
     */
    private var isBusy = false

    override fun screenName(): String = "log in"

    override fun getTitle(context: Context): String = context.getString(R.string.user_login_screen_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.user_login_screen_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)
        processingDialog = LoadingDialogPresenter()
        googleLoginComponent = GoogleSignInHandler(this, false) { action -> viewModel.dispatch(action) }

        val emailView = view.findViewById<EditText>(R.id.email)
        val emailInput = view.findViewById<TextInputLayout>(R.id.email_input)
        val passwordView = view.findViewById<EditText>(R.id.password)
        val passwordInput = view.findViewById<TextInputLayout>(R.id.password_input)
        emailInput.removeErrorOnChange()
        passwordInput.removeErrorOnChange()

        view.findViewById<View>(R.id.login_cta).setOnClickListener {
            val email = emailView.text()
            val password = passwordView.text()
            when {
                !Patterns.EMAIL_ADDRESS.matcher(email).matches() ->
                    emailInput.error(fromResource(R.string.user_register_validation_invalid_email))
                password.isEmpty() ->
                    passwordInput.error(fromResource(R.string.user_register_validation_invalid_password))
                else -> viewModel.dispatch(RegisterAction.Login(email, password))
            }
        }
        view.findViewById<View>(R.id.forgot_cta).setOnClickListener { screen?.push(ResetPasswordScreen()) }
        view.findViewById<View>(R.id.register_cta).setOnClickListener {
            screen?.push(RegisterScreen.createRegisterScreen())
        }

        // The view model is scoped to this fragment, so it survives recreation of the view.
        viewModel = ViewModelProvider(this, RegisterViewModelFactory())[UserRegisterViewModel::class.java]
        viewModel.observe(viewLifecycleOwner) { state -> isBusy = state.inProgress }
        processingDialog.bindViewModel(this, viewModel)
        addSubscription(viewModel.observeEvents(::processEvents))
        // Reset is dispatched last, after the state observer, the dialog binding and the event
        // subscription are attached, so anything it emits reaches all of them.
        viewModel.dispatch(RegisterAction.Reset)
    }

    /**
     * Only Dismissed and Success lead anywhere; every other event is ignored.
     */
    private fun processEvents(event: TransientEvent) {
        if (event is RegisterResult.Dismissed) {
            screen?.popRouter()
        } else if (event is RegisterResult.Success) {
            if (event.newUser) {
                MainActivity.start(requireActivity(), false)
            } else {
                screen?.navigate(LoginScreen())
            }
        }
    }

    /**
     * GoogleSignInHandler.onActivityResult always returns false, so every result goes on to the
     * base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!googleLoginComponent.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        processingDialog.detach()
    }

    /** Back is held while the request runs. */
    override fun onBackPressed(): Boolean = !isBusy
}
