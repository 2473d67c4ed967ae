package com.galnezo.reminderlist.data.livedata

import androidx.lifecycle.MutableLiveData

/** LiveData that loads its value once, on the first [getOrLoad], and hands that value out after. */
class ActivityLiveData<T> : MutableLiveData<T>() {

    @PublishedApi
    internal var loaded: T? = null

    inline fun getOrLoad(loader: () -> T): T = loaded ?: loader().also {
        loaded = it
        postValue(it)
    }
}
