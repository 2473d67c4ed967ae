/*
 * Collects a new password twice plus a notify choice, checks them on the device, and submits them
 * through CreatePasswordViewModel. When the screen is a CreatePasswordPath, its PIN token is
 * dispatched as Initialize once the observer is attached. The view model's state drives the
 * progress flag, the inline error text and the loading dialog. The AddOnBanner effect shows a
 * toast, then closes the screen for a signed-in user or sends a signed-out user to log in.
 */
package com.galnezo.reminderlist.features.user.password.create

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel
import app.theme.show
import app.theme.text
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.features.user.login.UserLoginScreen
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.presenter.LoadingDialogPresenter

/**
 * Sets a new password (twice) after a verified PIN, or for a signed-in account; then a signed-out
 * user goes on to log in with it.
 */
class CreatePasswordFragment : BaseFragment() {

    private lateinit var viewModel: CreatePasswordViewModel
    private lateinit var processingDialog: LoadingDialogPresenter
    /**
     * Mirrors state.isSubmitting; onBackPressed reads it to block Back during the request.
     */
    private var inProgress = false

    override fun screenName(): String = "create password"

    override fun getTitle(context: Context): String = context.getString(R.string.create_password_screen_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.create_password_fragment_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)
        processingDialog = LoadingDialogPresenter()
        val passwordView = view.findViewById<EditText>(R.id.password)
        val confirmView = view.findViewById<EditText>(R.id.confirm)
        val notifyView = view.findViewById<CheckBox>(R.id.notify)
        val errorView = view.findViewById<TextView>(R.id.error)

        view.findViewById<View>(R.id.cta).setOnClickListener {
            val password = passwordView.text()
            val confirm = confirmView.text()
            when {
                // Length is checked before the match, so "abc12" typed twice gets the too-short
                // error. The mismatch error can only appear once the first field has at least 8
                // characters.
                password.length < 8 ->
                    viewModel.dispatch(CreatePasswordAction.ShowError(getString(R.string.user_register_validation_invalid_password)))
                password != confirm ->
                    viewModel.dispatch(CreatePasswordAction.ShowError(getString(R.string.create_password_mismatch_error)))
                else -> viewModel.dispatch(CreatePasswordAction.Submit(password, confirm, notifyView.isChecked))
            }
        }

        // The inline factory ignores modelClass and always builds a CreatePasswordViewModel with
        // no arguments, which is why the unchecked cast is suppressed.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = CreatePasswordViewModel() as T
        })[CreatePasswordViewModel::class.java]
        viewModel.observe(viewLifecycleOwner) { state ->
            inProgress = state.isSubmitting
            errorView.text = state.errorMessage
            // The error view is visible only when the state asks for it and there is also a
            // message to show.
            errorView.show(state.showError && state.errorMessage != null)
        }
        (screen as? CreatePasswordPath)?.let { viewModel.dispatch(CreatePasswordAction.Initialize(it.token)) }
        processingDialog.bindViewModel(this, viewModel)
        addSubscription(viewModel.observeEvents(::processEvents))
    }

    private fun processEvents(event: TransientEvent) {
        if (event is CreatePasswordEffect.AddOnBanner) {
            Toast.makeText(requireContext(), R.string.create_password_saved, Toast.LENGTH_SHORT).show()
            // Sign-in is read when the event arrives, not when the screen opened.
            if (UserStore.getInstance().isSignedIn) {
                screen?.popRouter()
            } else {
                screen?.navigate(UserLoginScreen.newSignIn)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        processingDialog.detach()
    }

    /** Back is held while the request runs. */
    override fun onBackPressed(): Boolean = !inProgress
}
