/*
 * Drives a loading dialog and error feedback for one fragment from its view model's events.
 * bindViewModel stores the fragment and subscribes. DismissSilently schedules showLoadingRunnable
 * on the handler, while Dismiss cancels any pending show, closes the dialog and reports the
 * message. The runnable and the event handler share the fragment and dialog fields. detach must be
 * called to drop the fragment and stop a pending show.
 */
package com.galnezo.reminderlist.widgets.presenter

import android.os.Handler
import androidx.appcompat.app.AlertDialog
import app.theme.fromResource
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.dialogs.showErrorDialog
import com.galnezo.reminderlist.widgets.dialogs.showLoadingDialog

class LoadingDialogPresenter {
    private var fragment: BaseFragment? = null
    private var dialog: AlertDialog? = null
    /**
     * Posts to the looper of the thread that creates the presenter, so the delayed show runs on
     * that thread.
     */
    private val handler = Handler()

    private val showLoadingRunnable = Runnable {
        fragment.let {
            // The runnable runs later, so the fragment may have been removed in the meantime; in
            // that case nothing is shown.
            if (it != null && it.isAdded) {
                // Closes any dialog still open so that only one loading dialog is tracked.
                dialog?.dismiss()
                dialog = it.requireContext().showLoadingDialog(fromResource(R.string.generic_request_loading_message))
            }
        }
    }

    private fun hideLoadingDialog() {
        handler.removeCallbacks(showLoadingRunnable)
        dialog?.dismiss()
        dialog = null
    }

    fun bindViewModel(fragment: BaseFragment, viewModel: BaseViewModel<*>) {
        this.fragment = fragment
        fragment.addSubscription(
            viewModel
                .observeEvents { event ->
                    if (event is DialogEvent) {
                        when (event) {
                            is DialogEvent.Dismiss -> {
                                hideLoadingDialog()
                                this.fragment.let {
                                    if (it != null && it.isAdded) {
                                        val message = event.message?.toString(it.requireContext()) ?: ""
                                        // A null message becomes an empty string and, like a blank
                                        // one, shows nothing. Otherwise a 41-character message
                                        // opens an error dialog, one of 40 characters or fewer
                                        // becomes a snackbar, and a missing context or view skips
                                        // the message.
                                        if (message.isNotBlank()) {
                                            // Long messages go to a dialog, short ones to a snackbar
                                            if (message.length > 40) {
                                                (fragment.context ?: return@observeEvents).showErrorDialog(message)
                                            } else {
                                                (it.view ?: return@observeEvents).showSnackbar(message)
                                            }
                                        }
                                    }
                                }
                            }

                            is DialogEvent.DismissSilently -> {
                                // The loading dialog appears only if no Dismiss arrives within 100 ms
                                handler.postDelayed(showLoadingRunnable, 100)
                            }
                        }
                    }
                }
        )
    }

    fun detach() {
        hideLoadingDialog()
        fragment = null
    }
}
