package com.galnezo.reminderlist.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.theme.setText
import app.theme.show
import app.theme.toString
import com.galnezo.reminderlist.R

/**
 * The placeholder of a list that has nothing to show. It is hidden while it has no state.
 */
class EmptyPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val image: ImageView
    private val title: TextView
    private val message: TextView
    private val actionCta: Button
    private var onAction: () -> Unit = {}

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.empty_page_view_content, this, true)
        image = findViewById(R.id.empty_page_image)
        title = findViewById(R.id.empty_page_title)
        message = findViewById(R.id.empty_page_message)
        actionCta = findViewById(R.id.empty_page_action_cta)
        actionCta.setOnClickListener { onAction() }
    }

    /**
     * Shows [state], or hides the view when it is null. Empty texts and a 0 image are hidden.
     */
    fun setState(state: EmptyPageState?) {
        show(state != null)
        state ?: return
        if (state.imageRes != 0) image.setImageResource(state.imageRes)
        image.show(state.imageRes != 0)
        title.setText(state.title)
        title.show(title.text.isNotEmpty())
        message.setText(state.message)
        message.show(message.text.isNotEmpty())
        actionCta.text = state.actionCtaTitle?.toString(context) ?: ""
        actionCta.show(state.actionCtaTitle != null)
    }

    /**
     * Runs [onAction] when the action button is tapped.
     */
    fun setOnAction(onAction: () -> Unit) {
        this.onAction = onAction
    }
}
