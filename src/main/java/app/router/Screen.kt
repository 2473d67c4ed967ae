package app.router

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import androidx.fragment.app.FragmentManager
import app.theme.ColorResolver
import androidx.transition.Slide
import androidx.transition.Transition

abstract class Screen<out T : Controller>() : Parcelable {

    private var cachedController: T? = null

    var router: Router? = null
        private set

    fun peekCachedController(): T? = cachedController

    private fun resolveCachedController(): @UnsafeVariance T {
        val screen = createController()
        cachedController = screen
        return screen
    }

    /**
     * Creates the controller on first access only; later calls return the same instance until
     * restore replaces it.
     */
    fun getController(): @UnsafeVariance T = cachedController ?: resolveCachedController()

    open fun getClassName(): String = this::class.java.name

    open fun createChangeHandler(): Transition = Slide(80)

    open val menuId: Int? get() = null

    open fun getLaunchFlags(): Int = 16

    abstract fun createController(): T

    /**
     * Looks up the fragment saved under className; if that lookup throws IllegalStateException the
     * cache becomes null, so the next getController builds a new controller.
     */
    fun restore(manager: FragmentManager, bundle: Bundle) {
        val controller = try {
            manager.getFragment(bundle, getClassName()) as Controller?
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        }
        cachedController = controller as T?
        controller?.attachScreen(this)
    }

    open fun shouldInterceptBack(): Boolean = false

    /**
     * True keeps back on this screen when it is alone on its root: back then finishes instead of
     * returning to the root shown before.
     */
    open fun blocksRootReturn(): Boolean = false

    /**
     * The transition when a root switch shows this screen: it comes in from the end going forward
     * along the bottom bar, from the start going back.
     */
    open fun createRootChangeHandler(forward: Boolean): Transition =
        Slide(if (forward) Gravity.END else Gravity.START)

    fun attachRouter(router: Router) {
        this.router = router
    }

    fun detachRouter() {
        this.router = null
    }

    fun popRouter() {
        router?.goBack()
    }

    /**
     * The default key has an empty path and an empty Bundle.
     */
    open fun createRouteKey(): PathEntry = PathEntry("", Bundle())

    fun push(path: Screen<*>) {
        router?.navigateTo(path)
    }
    fun navigate(path: Screen<*>, stackClear: Boolean = true, rootTransaction: Boolean = false) {
        router?.replaceTopRoute(path, stackClear, rootTransaction)
    }

    open fun getNavigationBarColor(context: Context): Int = ColorResolver.resolveColor(context, android.R.attr.navigationBarColor)

    override fun describeContents(): Int = 0

    /**
     * Nothing is written here, so the cached controller and router never survive parcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}
}
