/*
 * Computes what a free-quota message shows: text, percent left, a number label and a color.
 * forEntity picks the path. While a free trial is active, it builds days-left content through
 * create with a 15-day trial. Otherwise it builds a count-based quota of 3 for the given target
 * through repeatingTask. Both paths end in make, which picks the error color when percent left is
 * under 40 and the secondary color otherwise.
 */
package com.galnezo.reminderlist.features.purchases.widgets

import android.content.Context
import app.theme.ColorResolver
import app.theme.SnackbarMessage
import app.theme.fromCharSequence
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.purchases.FreeTrialController

data class FreeQuotaContent(
    val message: SnackbarMessage,
    val progress: Int,
    val progressText: String,
    val progressColor: Int,
) {
    companion object {
        /**
         * All three target helpers pass 3 both as the string's format argument and as the quota,
         * so the text and the computed percent match.
         */
        private fun repeatingTasksContent(context: Context, count: Int): FreeQuotaContent {
            return repeatingTask(
                context,
                fromCharSequence(context.getString(R.string.free_quota_repeating_tasks, 3)),
                3,
                count,
            )
        }

        private fun boardContent(context: Context, count: Int): FreeQuotaContent {
            return repeatingTask(
                context,
                fromCharSequence(context.getString(R.string.free_quota_board, 3)),
                3,
                count,
            )
        }

        private fun repeatingRemindersContent(context: Context, count: Int): FreeQuotaContent {
            return repeatingTask(
                context,
                fromCharSequence(context.getString(R.string.free_quota_repeating_reminders, 3)),
                3,
                count,
            )
        }

        private fun make(
            context: Context,
            message: SnackbarMessage,
            percentLeft: Int,
            progressText: String,
        ): FreeQuotaContent = FreeQuotaContent(
            message,
            percentLeft,
            progressText,
            when (percentLeft < 40) {
                true -> ColorResolver.resolveColor(context, R.attr.colorError)
                else -> ColorResolver.resolveColor(context, R.attr.colorSecondary)
            }
        )

        /**
         * Worked values with quota 3: count 1 gives 2 left, 66 percent, label "2" and the
         * secondary color. Count 2 gives 33 percent and the error color. Count 4 gives -33 percent
         * and label "0".
         */
        private fun repeatingTask(
            context: Context,
            label: SnackbarMessage,
            quota: Int,
            count: Int
        ): FreeQuotaContent {
            val used = count
            val itemsLeft = quota - used

            val message = label

            // Integer division truncates, for example 2 * 100 / 3 = 66. quota must be non-zero.
            val percentLeft = itemsLeft * 100 / quota
            val progressText = itemsLeft.coerceAtLeast(0).toString()

            return make(context, message, percentLeft, progressText)
        }

        enum class PurchaseTarget {
            REPEATING_TASK,
            BOARD,
            REPEATING_REMINDER,
        }

        fun forEntity(
            context: Context,
            freemiumMessageHelper: FreeTrialController,
            entity: PurchaseTarget,
            count: Int
        ): FreeQuotaContent {
            return when {
                freemiumMessageHelper.isFreeTrialActive() -> {
                    // An unknown number of days left is treated as the full 15.
                    val daysLeft: Int = freemiumMessageHelper.getDaysLeftInTrial() ?: 15

                    create(context, daysLeft, 15)
                }
                else -> when(entity) {
                    PurchaseTarget.REPEATING_TASK -> repeatingTasksContent(context, count)
                    PurchaseTarget.BOARD -> boardContent(context, count)
                    PurchaseTarget.REPEATING_REMINDER -> repeatingRemindersContent(context, count)
                }
            }
        }

        fun create(context: Context, daysLeft: Int, trialDays: Int = 15): FreeQuotaContent {
            val text = when {
                // Zero or negative days switch to the trial-ended text.
                daysLeft <= 0 -> context.getString(R.string.feature_guard_dialog_free_trial_ended)
                else -> context.getString(R.string.free_trial_ends_in_x_days, daysLeft)
            }

            val message = fromCharSequence(text)
            // Float division then truncation: 7 of 15 gives 46. Negative days are clamped to 0,
            // giving 0 percent and the error color.
            val percentLeft: Int = ((daysLeft.coerceAtLeast(0)).toFloat() / trialDays * 100).toInt()
            val progressText: String = daysLeft.coerceAtLeast(0).toString()

            return make(context, message, percentLeft, progressText)
        }
    }
}
