package app.theme

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View

/**
 * What the device offers: its screen size class and input.
 */
object DeviceUtils {

    /**
     * A tablet here is a screen whose smallest width is 600dp or more.
     */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    fun isTablet(view: View): Boolean = isTablet(view.context)

    /**
     * Dragging list items needs a touch screen.
     */
    fun supportsDrag(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)

    /**
     * A tablet held in landscape lays bars out vertically, along the side of the screen.
     */
    fun useVerticalLayout(view: View): Boolean =
        isTablet(view) && view.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Lists of cards are laid out in two columns on a tablet.
     */
    fun useGridLayout(view: View): Boolean = isTablet(view)
}
