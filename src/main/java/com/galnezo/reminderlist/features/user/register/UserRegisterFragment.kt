/*
 * Hosts the sign-up screen. It collects an email and password, checks them locally, and dispatches
 * register or access-code actions to a RegisterState view model. Rendered state switches between
 * the register form and the early-access form, and keeps a busy flag that blocks back navigation.
 * Transient events either pop the router or, on success, clear the sync log and go to the main
 * activity or the login screen. Everything is wired in onViewCreated, where the view model is
 * assigned only after the click listeners that use it are installed.
 */
package com.galnezo.reminderlist.features.user.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.networking.sync2.SyncLogStore
import com.galnezo.reminderlist.features.user.login.LoginScreen
import com.galnezo.reminderlist.features.user.login.UserLoginScreen
import com.galnezo.reminderlist.features.user.register.google.GoogleSignInHandler
import com.galnezo.reminderlist.util.removeErrorOnChange
import com.galnezo.reminderlist.util.openLink
import com.galnezo.reminderlist.util.error
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter
import app.theme.HapticFeedback
import app.theme.animateVisibility
import app.theme.find
import app.theme.fromResource
import app.theme.text
import app.theme.show
import app.theme.toEditable
import com.galnezo.reminderlist.features.user.register.TermsText

class UserRegisterFragment : BaseFragment() {

    // Views
    private lateinit var emailView: EditText
    private lateinit var emailInput: TextInputLayout
    private lateinit var passwordView: EditText
    private lateinit var passwordInput: TextInputLayout

    /**
     * Receives forwarded activity results in onActivityResult.
     */
    private lateinit var googleLoginComponent: GoogleSignInHandler

    private lateinit var processingDialog: LoadingDialogPresenter
    private lateinit var viewModel: StateViewModel<RegisterState>

    private lateinit var registerContainer: View
    private lateinit var earlyAccessContainer: View

    /**
     * Copied from state.inProgress in renderState and read by onBackPressed.
     */
    private var isBusy: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The handler returns true when it consumed the result; only unconsumed results reach the
        // default handling.
        if (!googleLoginComponent.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The publisher lambda reads viewModel only when invoked, so it can be created before
        // viewModel is assigned further down.
        googleLoginComponent = GoogleSignInHandler(
            fragment = this,
            isRegistration = false,
            eventPublisher = { event -> viewModel.dispatch(event) }
        )

        Toolbar2.FragmentBinder.bind(this)

        processingDialog = LoadingDialogPresenter()

        val termsView = view.findViewById<TextView>(R.id.terms)
        termsView.text = TermsText.build(requireContext())
        termsView.setMovementMethod(LinkMovementMethod())

        registerContainer = view.findViewById<View>(R.id.register_container)
        earlyAccessContainer = view.findViewById<View>(R.id.early_access_container)

        emailView = view.findViewById<EditText>(R.id.email)
        emailInput = view.findViewById<TextInputLayout>(R.id.email_input)
        passwordView = view.findViewById<EditText>(R.id.password)
        passwordInput = view.findViewById<TextInputLayout>(R.id.password_input)

        val registerScreen = screen as? RegisterScreen

        // The Google sign-in button is shown only when the hosting screen is a RegisterScreen.
        if (registerScreen != null) {
            view.findViewById<View>(R.id.google_sign_in)
                .show(true)
        }

        view.find<View>(R.id.forgot_cta)
            .show(false)

        view.findViewById<Button>(R.id.create_cta).apply {
            setText(R.string.user_register_create_cta)
            setOnClickListener {
                val email: String = emailView.text.trim().toString()
                val password: String = passwordView.text.trim().toString()

                // Invalid input sets a field error and returns without haptics or a dispatch.
                if (!validateInput(email, password)) {
                    return@setOnClickListener
                }

                HapticFeedback.perform(requireActivity())

                viewModel.dispatch(RegisterAction.Register(email, password))
            }
        }

        view.findViewById<View>(R.id.login_cta).apply {
            setOnClickListener {
                val registerScreen = screen as? RegisterScreen

                // A RegisterScreen with variant 1 pops back instead of pushing a new sign-in
                // screen.
                if (registerScreen != null && registerScreen.variant == 1) {
                    screen?.popRouter()
                } else {
                    screen?.push(UserLoginScreen.newSignIn)
                }
            }
        }

        view.find<View>(R.id.register_access_cta)
            .setOnClickListener {
                requireContext().openLink("https://reminders.example/join")
            }

        view.find<View>(R.id.access_code_cta).apply {
            setOnClickListener {
                val accessCodeView = view.find<View>(R.id.access_code) as EditText
                val accessCode = accessCodeView.text()

                // Blank codes are ignored without feedback.
                if (accessCode.isBlank()) {
                    return@setOnClickListener
                }

                HapticFeedback.perform(requireActivity())

                viewModel.dispatch(RegisterAction.VerifyAccessCode(accessCode))
            }
        }

        // A field's validation error is removed as soon as the user edits it.
        emailInput.removeErrorOnChange()
        passwordInput.removeErrorOnChange()

        viewModel = ViewModelProvider(this, RegisterViewModelFactory())
            .get(UserRegisterViewModel::class.java)
            .apply {
                // Null states are skipped, so renderState always gets a value.
                observe(viewLifecycleOwner) { state ->
                    if (state != null) {
                        renderState(state)
                    }
                }
            }

        processingDialog.bindViewModel(fragment = this, viewModel)

        // The local is typed as StateViewModel<RegisterState> for observeEvents, and the
        // subscription is tied to the fragment through addSubscription.
        val viewModel: StateViewModel<RegisterState> = this.viewModel
        addSubscription(viewModel.observeEvents(this::processEvents))

        // Reset is dispatched each time the view is created, after the state and event observers
        // are attached.
        this.viewModel.dispatch(RegisterAction.Reset)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater
        .inflate(R.layout.user_register_screen_layout, container, false)

    override fun onDestroyView() {
        super.onDestroyView()

        // The dialog presenter is detached together with the view it was bound to.
        processingDialog.detach()

        // The password field is emptied whenever the view is destroyed.
        passwordView.setText("".toEditable())
    }

    override fun onBackPressed(): Boolean = /* if busy, do not allow user to navigate back */ !isBusy

    /**
     * @param context
     * @return screen title
     */
    override fun getTitle(context: Context): String = ""

    /**
     * @return analytics tracking identifier for current screen
     */
    override fun screenName(): String = "sign up"

    private fun renderState(state: RegisterState) {
        // Busy follows the view model's progress flag, so back navigation is refused while a
        // request runs.
        isBusy = state.inProgress

        // The register form appears only with early access, and the early-access form otherwise;
        // the first is animated, the second toggled directly.
        registerContainer.animateVisibility(if (state.hasEarlyAccess) View.VISIBLE else View.GONE)
        earlyAccessContainer.show(!state.hasEarlyAccess)
    }

    private fun processEvents(event: TransientEvent) {
        // Dismissed only pops the router; Success first clears the sync log and then navigates.
        if (event is RegisterResult.Dismissed) {
            screen?.popRouter()
        } else if (event is RegisterResult.Success) {
            SyncLogStore.instance.clear()

            // New users restart MainActivity; existing users are sent to LoginScreen.
            if (event.newUser) {
                MainActivity.start(requireActivity(), false)
            } else {
                screen
                    ?.navigate(LoginScreen())
            }
        }
    }

    /**
     * Validates user input
     */
    private fun validateInput(email: String, password: String): Boolean {
        // Validate user input
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // Email is checked first, so at most one field error is shown per click.
            emailInput.error(fromResource(R.string.user_register_validation_invalid_email))
            return false
        } else if (password.length < 8) {
            passwordInput.error(fromResource(R.string.user_register_validation_invalid_password))
            return false
        }

        return true
    }

}
