/*
 * A horizontal row that inflates its own layout into itself and shows a message, a progress bar
 * with a number label, and an upgrade button. Its three properties forward every new value
 * straight to the child views. bind copies a FreeQuotaContent through those properties, sets the
 * message text and wires the button.
 */
package com.galnezo.reminderlist.features.purchases.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.find
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.widgets.RectangleProgressBar

class FreeQuotaMessageComponent : LinearLayout {
    private val message: TextView
    private val progressBar: RectangleProgressBar
    private val progressLabel: TextView
    private val upgradeButton: Button

    var progress: Int = 0
        set(value) {
            field = value
            progressBar.setProgress(value)
        }

    /**
     * One color drives both the bar and the label text, so they always match.
     */
    var progressColor: Int = Color.TRANSPARENT
        set(value) {
            field = value
            progressBar.setProgressColor(value)
            progressLabel.setTextColor(value)
        }

    var progressText: String = ""
        set(value) {
            field = value
            progressLabel.setText(value)
        }

    /**
     * The layout is attached to this view, so the find calls below look up its children. The child
     * fields are assigned here, before any property setter can run.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        orientation = HORIZONTAL

        LayoutInflater.from(context).inflate(R.layout.free_quota_message_component_layout, this, true)

        message = find(R.id.message)
        find<View>(R.id.progress_container)
        progressBar = find(R.id.progress)
        progressLabel = find(R.id.progress_text)
        upgradeButton = find(R.id.upgrade_cta)

        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Each call replaces the button's click listener, so only the most recent onUpgrade is
     * invoked.
     */
    fun bind(content: FreeQuotaContent, onUpgrade: () -> Unit) {
        progress = content.progress
        progressColor = content.progressColor
        progressText = content.progressText

        message.setText(content.message.toString(context))
        upgradeButton.setOnClickListener {
            onUpgrade()
        }
    }
}
