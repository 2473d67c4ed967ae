/*
 * Base for router controllers that ties a coroutine scope and a set of unsubscribe callbacks to
 * the view lifecycle and calls the app dependencies' showDialog on each resume. The job is created
 * in onViewCreated and cancelled in onDestroyView, so launching coroutines before the view exists
 * would touch an uninitialized job.
 */
package com.galnezo.reminderlist.core

import android.os.Bundle
import android.view.View
import app.router.Controller
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.events.Subscriptions
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment : Controller(), CoroutineScope {

    private lateinit var job: Job
    private val subscriptions = Subscriptions()

    abstract fun screenName(): String

    /**
     * Coroutines run on the main thread and are cancelled together with the current view's job.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onResume() {
        super.onResume()

        val dependencies = ReflogApp.requireInstance().dependencies
        dependencies.showDialog(requireActivity(), screenName(), javaClass.simpleName)
    }

    open fun onOptionSelected(option: String, view: View) {
    }

    open fun toolbarItems(): List<ToolbarItem>? {
        return null
    }

    fun isAlive(): Boolean {
        val activity = activity
        // False when detached from an activity, when the activity is finishing, or while this
        // controller is being destroyed.
        return activity != null && !activity.isFinishing && !isBeingDestroyed
    }

    override fun onBackPressed(): Boolean = true

    override fun handlesBack(): Boolean = true

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)
        // A new job for each view, since onDestroyView cancelled the previous one.
        job = Job()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onSetup()
    }

    protected open fun onSetup() {
    }

    fun addSubscription(unsubscribe: () -> Unit) {
        subscriptions.add(unsubscribe)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Subscriptions added through addSubscription are released with the view, even though the
        // Subscriptions object outlives it.
        subscriptions.clear()
        job.cancel()
    }
}
