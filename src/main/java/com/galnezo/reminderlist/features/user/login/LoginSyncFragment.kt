/*
 * Runs the first sync after a login. StartSync is dispatched on view creation, and each state
 * toggles the progress indicator, the retry button and the message. A failed run that is no longer
 * loading shows the failure text and retry, and retry dispatches the same StartSync again.
 * SyncSucceeded starts MainActivity, and back is refused while a sync runs.
 */
package com.galnezo.reminderlist.features.user.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.theme.show
import com.galnezo.reminderlist.MainActivity
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent

/**
 * Runs the first sync after a login with a progress indicator, then opens the app; a failed sync
 * can be retried.
 */
class LoginSyncFragment : BaseFragment() {

    private lateinit var viewModel: LoginSyncViewModel

    override fun screenName(): String = "login sync"

    override fun getTitle(context: Context): String = context.getString(R.string.user_login_sync_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.user_login_sync_screen_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progress = view.findViewById<View>(R.id.progress)
        val message = view.findViewById<TextView>(R.id.message)
        val retry = view.findViewById<View>(R.id.retry_cta)
        // Retry sends the same action as the first run, so failure and retry share one path.
        retry.setOnClickListener { viewModel.dispatch(LoginAction.StartSync) }

        viewModel = ViewModelProvider(this, LoginSyncViewModelFactory())[LoginSyncViewModel::class.java]
        // Retry and the failure message appear only when the last run failed and no new run is
        // loading; while loading, the normal message shows.
        viewModel.observe(viewLifecycleOwner) { state ->
            progress.show(state.isLoading)
            retry.show(state.failed && !state.isLoading)
            message.setText(if (state.failed && !state.isLoading) R.string.user_login_sync_failed else R.string.user_login_sync_message)
        }
        addSubscription(viewModel.observeEvents(::processEvents))
        // Sent after observing, so the first state change is rendered.
        viewModel.dispatch(LoginAction.StartSync)
    }

    private fun processEvents(event: TransientEvent) {
        if (event is LoginEvent.SyncSucceeded) {
            // Starts MainActivity with false; other events are ignored.
            MainActivity.start(requireActivity(), false)
        }
    }

    /** Back is held while the sync runs. */
    override fun onBackPressed(): Boolean = viewModel.getStateLiveData().value?.isLoading != true
}
