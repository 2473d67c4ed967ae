package app.theme

import android.app.Activity
import android.view.HapticFeedbackConstants

object HapticFeedback {
    /**
     * A short vibration, as on a key press.
     */
    fun perform(activity: Activity) {
        activity.window.decorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}
