package app.theme

import android.os.Handler
import android.os.Looper

/**
 * Runs only the last of the actions given within [delayMillis] of one another, [delayMillis]
 * after it was given, on the main thread.
 */
class Debouncer(private val delayMillis: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun debounce(action: () -> Unit) {
        cancel()
        val runnable = Runnable {
            pending = null
            action()
        }
        pending = runnable
        handler.postDelayed(runnable, delayMillis)
    }

    /**
     * Drops the action that is waiting, if any.
     */
    fun cancel() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }
}
