/*
 * Shows the account fork screen, with the terms text, buttons that open the login or email
 * registration screen, and Google sign-in. onViewCreated sets up the dialog, the Google handler
 * and the click listeners, then the view model. The view model's state updates inProgress, which
 * blocks the back button. Its one-off events are handled in processEvents, which pops the router
 * or routes the user to the inbox or the login screen. Activity results go to the Google handler
 * first.
 */
package com.galnezo.reminderlist.features.user.register.fork

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.user.UserAuthNotifier
import com.galnezo.reminderlist.features.user.login.LoginScreen
import com.galnezo.reminderlist.features.user.login.UserLoginScreen
import com.galnezo.reminderlist.features.user.register.RegisterAction
import com.galnezo.reminderlist.features.user.register.RegisterResult
import com.galnezo.reminderlist.features.user.register.RegisterScreen
import com.galnezo.reminderlist.features.user.register.RegisterState
import com.galnezo.reminderlist.features.user.register.RegisterViewModelFactory
import com.galnezo.reminderlist.features.user.register.UserRegisterViewModel
import com.galnezo.reminderlist.features.user.register.google.GoogleSignInHandler
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter
import com.galnezo.reminderlist.features.user.register.TermsText

/**
 * Fork fragment that lets users choose between email or Google authentication.
 *
 * It also handles activity results for Google Sign-In.
 */
class UserRegisterForkFragment : BaseFragment() {
    /**
     * Copy of RegisterState.inProgress from the last observed state. onBackPressed reads it.
     */
    private var inProgress = false
    /**
     * Declared as StateViewModel, but it holds a UserRegisterViewModel. It is cast back to that
     * type to call observe.
     */
    private lateinit var viewModel: StateViewModel<RegisterState>
    private lateinit var processingDialog: LoadingDialogPresenter
    /**
     * Created in onViewCreated. Its callback forwards each action it produces to
     * viewModel.dispatch.
     */
    private lateinit var googleLoginComponent: GoogleSignInHandler
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup Terms
        val terms = view.findViewById<TextView>(R.id.terms)
        val termsPrompt = TermsText.build(requireContext())
        terms.text = termsPrompt
        terms.movementMethod = LinkMovementMethod()

        // Setup dialog
        processingDialog = LoadingDialogPresenter()

        // Setup Google sign in
        googleLoginComponent = GoogleSignInHandler(this@UserRegisterForkFragment, false) { action ->
            viewModel.dispatch(
                action
            )
        }

        // Setup form listeners
        view.findViewById<View>(R.id.login_cta)
            .setOnClickListener { v: View? -> screen?.push(UserLoginScreen.newSignIn) }
        // Opens the email registration variant of RegisterScreen.
        view.findViewById<View>(R.id.register_cta)
            .setOnClickListener { v: View? -> screen?.push(RegisterScreen.createRegisterScreen()) }

        // Setup view model
        viewModel =
            ViewModelProvider(this@UserRegisterForkFragment, RegisterViewModelFactory()).get(
                UserRegisterViewModel::class.java
            )
        (viewModel as UserRegisterViewModel).observe(
            getViewLifecycleOwner()
        ) { registerState: RegisterState? -> if (registerState != null) updateInProgress(registerState) }
        // Binds the loading dialog to this view model. onDestroyView detaches it again.
        processingDialog.bindViewModel(this, viewModel)
        // Sends every transient event from the view model to processEvents.
        addSubscription(viewModel.observeEvents(::processEvents))
        // Reset is dispatched last, after the state observer and the event subscription are
        // attached, so whatever it emits is received.
        viewModel.dispatch(RegisterAction.Reset)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // attachToRoot is false; the fragment framework adds the returned view to group.
        return inflater.inflate(R.layout.user_register_fork_screen_layout, group, false)
    }

    /**
     * Dismissed pops the router. Success first notifies listeners of the login, then branches on
     * newUser: true goes to the inbox, false navigates to LoginScreen. Other events are ignored.
     */
    private fun processEvents(event: TransientEvent) {
        if (event is RegisterResult.Dismissed) {
            screen?.popRouter()
        } else if (event is RegisterResult.Success) {
            UserAuthNotifier.notifyAuthenticated()
            if (event.newUser) {
                // New User
                MainActivity.navigateToInbox(requireActivity(), false)
            } else {
                // Existing User
                screen?.navigate(LoginScreen())
            }
        }
    }

    private fun updateInProgress(registerState: RegisterState) {
        inProgress = registerState.inProgress
    }

    /**
     * Returns the negation of inProgress, so it returns false while a registration or sign-in is
     * running.
     */
    override fun onBackPressed(): Boolean {
        return !inProgress
    }

    override fun screenName(): String {
        return "account fork"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If the Google handler returns true, the result is treated as consumed and super is not
        // called.
        if (!googleLoginComponent.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getTitle(context: Context): String {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super so the loading dialog stops following the view model once the view is
        // gone.
        processingDialog.detach()
    }
}
