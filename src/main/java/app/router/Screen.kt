package app.router

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import app.theme.ColorResolver
import f.r.n
import f.r.o

abstract class Screen<out T : Controller>() : Parcelable {

    private var cachedController: T? = null

    private var router: Router? = null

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

    open val className: String get() = this::class.java.name

    open fun createChangeHandler(): o = n(80)

    open val menuId: Int? get() = null

    open val launchFlags: Int get() = 16

    abstract fun createController(): T

    /**
     * Looks up the fragment saved under className; if that lookup throws IllegalStateException the
     * cache becomes null, so the next getController builds a new controller.
     */
    fun restore(manager: FragmentManager, bundle: Bundle) {
        val controller = try {
            manager.getFragment(bundle, className) as Controller?
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        }
        cachedController = controller as T?
        controller?.attachScreen(this)
    }

    open fun shouldInterceptBack(): Boolean = false

    fun getRouter(): Router? = router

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
        router?.onRootChanged(path)
    }
    fun navigate(path: Screen<*>, stackClear: Boolean = true, rootTransaction: Boolean = false) {
        router?.replaceTopRoute(path, stackClear, rootTransaction)
    }

    open fun getNavigationBarColor(context: Context): Int = ColorResolver.resolveColorAttr(context, android.R.attr.navigationBarColor)

    override fun describeContents(): Int = 0

    /**
     * Nothing is written here, so the cached controller and router never survive parcelling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {}
}
