/*
 * Holds the current state and pushes it to LiveData observers. setStateSilently only changes the
 * field, updateState also delivers it at once, and setStateNow delivers it later through the main
 * thread. liveState starts empty, so observers get nothing until the first update or post.
 */
package com.galnezo.reminderlist.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

abstract class StateViewModel<STATE>(state: STATE) : BaseViewModel<STATE>() {
    /**
     * Renaming the getter to currentState keeps the property's getter from clashing with the
     * explicit getState() on the JVM.
     */
    @get:JvmName("currentState")
    protected var state: STATE = state
        private set

    private val liveState = MutableLiveData<STATE>()

    override fun observe(owner: LifecycleOwner, observe: (STATE) -> Unit) {
        liveState.observe(owner) { observe(it) }
    }

    protected fun getState(): STATE {
        return state
    }

    fun getStateLiveData(): LiveData<STATE> {
        return liveState
    }

    protected fun setStateSilently(state: STATE) {
        this.state = state
    }

    protected fun updateState(state: STATE) {
        this.state = state
        // LiveData's setValue must run on the main thread.
        liveState.value = state
    }

    protected fun setStateNow(state: STATE) {
        this.state = state
        // The field changes now but observers are told later, and several quick posts may deliver
        // only the last.
        liveState.postValue(state)
    }
}
