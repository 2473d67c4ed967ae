package com.galnezo.reminderlist.widgets.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import app.router.Controller
import app.theme.SnackbarMessage
import app.theme.fromCharSequence
import app.theme.setText
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment

/**
 * The screens' toolbar: a navigation button, a title with an optional subtitle, and action
 * buttons.
 */
class Toolbar2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val navView: ImageView
    private val titleView: TextView
    private val subtitleView: TextView
    private val menuContainer: LinearLayout
    private var onMenuItemClick: (ToolbarItem, View) -> Unit = { _, _ -> }

    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar2_content, this, true)
        navView = findViewById(R.id.toolbar_nav)
        titleView = findViewById(R.id.toolbar_title)
        subtitleView = findViewById(R.id.toolbar_subtitle)
        menuContainer = findViewById(R.id.toolbar_menu)
        subtitleView.show(false)
    }

    fun setTitle(title: SnackbarMessage) {
        titleView.setText(title)
    }

    /**
     * A tap on the title runs [action]; null makes the title plain text again.
     */
    fun setTitleAction(action: (() -> Unit)?) {
        titleView.setOnClickListener(action?.let { { _: View -> it() } })
        titleView.isClickable = action != null
    }

    /**
     * An empty subtitle is hidden.
     */
    fun setSubtitle(subtitle: SnackbarMessage) {
        subtitleView.setText(subtitle)
        subtitleView.show(subtitleView.text.isNotEmpty())
    }

    fun setNavIcon(@DrawableRes icon: Int) {
        navView.setImageResource(icon)
    }

    fun setOnNavClick(onClick: () -> Unit) {
        navView.setOnClickListener { onClick() }
    }

    /**
     * Replaces the action buttons with one per item, in order.
     */
    fun setMenuItems(items: List<ToolbarItem>) {
        menuContainer.removeAllViews()
        items.forEach { item ->
            val button = LayoutInflater.from(context).inflate(R.layout.toolbar2_menu_item, menuContainer, false) as ImageView
            button.setImageResource(item.icon)
            button.contentDescription = context.getString(item.title)
            button.setOnClickListener { onMenuItemClick(item, it) }
            menuContainer.addView(button)
        }
    }

    /**
     * The tapped item and its button go to [onClick].
     */
    fun setOnMenuItemClick(onClick: (ToolbarItem, View) -> Unit) {
        onMenuItemClick = onClick
    }

    fun setMenuVisibility(visibility: Int) {
        menuContainer.visibility = visibility
    }

    companion object FragmentBinder {
        /**
         * Sets up the toolbar (id toolbar) in a screen's view: the screen's title, back on the
         * navigation button, and a [BaseFragment]'s own toolbar items, whose taps go to its
         * onOptionSelected. Returns null when the view has no toolbar.
         */
        fun bind(fragment: Controller): Toolbar2? {
            val toolbar = fragment.view?.findViewById<Toolbar2>(R.id.toolbar) ?: return null
            fragment.getTitle(toolbar.context)?.let { toolbar.setTitle(fromCharSequence(it)) }
            toolbar.setOnNavClick { fragment.activity?.onBackPressedDispatcher?.onBackPressed() }
            (fragment as? BaseFragment)?.let { screen ->
                toolbar.setMenuItems(screen.toolbarItems().orEmpty())
                toolbar.setOnMenuItemClick { item, view -> screen.onOptionSelected(item.key, view) }
            }
            return toolbar
        }
    }
}
