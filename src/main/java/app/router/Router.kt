/*
 * Manages several named back stacks of screens, one per root, and shows the top screen of the
 * current root as a fragment in a single container. Navigation calls change the current BackStack,
 * then build one fragment transaction in which the old controller is detached, removed or set
 * aside in detachedFragments. showRoute then attaches the new controller and updates the bottom
 * bar, navigation bar colour and soft input mode. Fragment states saved with putFragment are kept
 * in fragmentStates, keyed by screen class name, and are handed back when a screen returns.
 * saveState and restoreState carry the stacks, the current root and those states through a Bundle.
 */
package app.router

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.theme.ColorResolver
import app.theme.emptyAsNull
import app.theme.show
import com.galnezo.reminderlist.R

/**
 * roots maps each root key to its back stack. The callbacks report a screen shown (onMovedTo), a
 * screen popped (onRemoved), a root switch (onRootChanged), and a back press with nothing left to
 * pop (onFinished).
 */
@Suppress("unused")
class Router(
    private val activity: androidx.appcompat.app.AppCompatActivity, private val roots: Map<String, BackStack>, private val containerId: Int, private val onMovedTo: (Screen<*>) -> Unit, private val onRemoved: (Screen<*>) -> Unit, private val onRootChanged: (String) -> Unit
    , private val onFinished: () -> Unit
) {
    /**
     * Stays empty until setInitialRoot, initializeRoot or a restore sets it. An empty or unknown
     * key makes currentStack null, and navigateTo, goBack and replaceTopRoute then return without
     * doing anything.
     */
    private var currentRoot: String = ""
    /**
     * Bound to the looper of the thread that constructs the router; cleanupTask runs on that
     * thread.
     */
    private val handler = Handler()

    /**
     * The root to return to when back is pressed on a one-screen stack. It is set only through
     * setPendingRoot and read only by returnToPreviousRoot.
     */
    private var pendingRoot: String? = null
    /**
     * Set by initializeRoot; from then on setInitialRoot no longer changes currentRoot.
     */
    private var started = false
    /**
     * Milliseconds that cleanupTask waits after the latest navigation before it removes fragments
     * set aside.
     */
    private val transitionDuration = 480L

    private val fragmentManager: FragmentManager = activity.supportFragmentManager
    /**
     * Null when the activity layout has no such view; bar visibility updates then do nothing.
     */
    private val bottomNavBar: ViewGroup? = activity.findViewById(R.id.bottom_nav_bar)
    private val bottomBarHeight = activity.resources.getDimensionPixelOffset(R.dimen.bottom_bar_height)
    /**
     * Controllers set aside during navigation, keyed by screen class name and waiting for
     * cleanupTask. showRoute drops a screen's entry when that screen is shown again, so its
     * fragment is not removed.
     */
    private val detachedFragments: MutableMap<String, Fragment> = HashMap()
    /**
     * Saved fragment states keyed by screen class name. putFragment fills it, and it is passed to
     * Screen.restore. restoreState replaces it whole.
     */
    private var fragmentStates: Bundle = Bundle()

    private fun currentStack(): BackStack? = roots[currentRoot]
    private fun currentScreen(): Controller? = currentStack()?.peek()?.peekCachedController()
    /**
     * Uses the visible controller's onBackPressed result, or true when no controller is cached.
     */
    private fun canHandleBack(): Boolean = currentScreen()?.onBackPressed() ?: true

    // Removes the fragments kept aside during navigation once the transition delay has passed
    private val cleanupTask = Runnable {
        // Does nothing while the manager is destroyed or its state is saved, so the entries wait
        // for a later run.
        if (!fragmentManager.isDestroyed && !fragmentManager.isStateSaved && detachedFragments.isNotEmpty()) {
            val transaction = fragmentManager.beginTransaction()
            val iterator = detachedFragments.values.iterator()
            while (iterator.hasNext()) {
                val fragment = iterator.next()
                // Only fragments that are not detached are removed, such as those parked by
                // replaceTopRoute. Controllers detached by navigateTo or switchRoot stay in the
                // map and keep their fragment for a return.
                if (!fragment.isDetached) {
                    transaction.remove(fragment)
                    // Removing through the iterator lets entries leave the map while its values
                    // are being walked.
                    iterator.remove()
                }
            }
            // Allowing state loss means the commit does not throw if the state is saved before the
            // transaction runs.
            transaction.commitAllowingStateLoss()
        }
    }

    private fun scheduleCleanup() {
        // Cancelling first means repeated navigation within 480 ms gives one cleanup, timed from
        // the latest call.
        handler.removeCallbacks(cleanupTask)
        handler.postDelayed(cleanupTask, transitionDuration)
    }

    /**
     * Switches to pendingRoot only when the current stack has no more than one screen, its top
     * screen does not block the return, and pendingRoot names a different existing root. The
     * switch does not restore state and passes forward as false. The result is switchRoot's
     * result, or false when any check fails.
     */
    private fun returnToPreviousRoot(): Boolean {
        val stack = currentStack() ?: return false
        if (stack.size > 1) return false

        val topScreen = stack.peek()
        if (topScreen.blocksRootReturn()) return false

        val prevRoot = pendingRoot?.emptyAsNull() ?: return false
        if (roots[prevRoot] == null) return false
        if (prevRoot == currentRoot) return false

        return switchRoot(prevRoot, false, false)
    }

    // --- Core Navigation Logic ---

    private fun showRoute(
        path: Screen<*>, transaction: FragmentTransaction, withTransition: Boolean, forward: Boolean? = null) {
        path.attachRouter(this)
        val controller = path.getController()

        controller.attachScreen(path)

        // The container add and the change handler apply only when the controller is not added yet.
        if (!controller.isAdded) {
            // The fragment tag is the screen class name, the same key used for fragmentStates and
            // detachedFragments.
            transaction.add(containerId, controller, path.getClassName())

            if (withTransition) {
                // The root change handler is used only for a screen shown from switchRoot, the
                // only caller passing forward.
                if (forward == null) {
                    controller.enterTransition = path.createChangeHandler()
                } else {
                    controller.enterTransition = path.createRootChangeHandler(forward)
                }
            } else {
                controller.enterTransition = null
            }
        }

        // Taking the controller out of detachedFragments stops a pending cleanupTask from removing
        // the fragment that is being shown.
        detachedFragments.remove(path.getClassName())
        transaction.attach(controller)
        // Runs the transaction at once, so the fragment is attached by the time the window
        // settings below are applied and onMovedTo runs.
        transaction.commitNowAllowingStateLoss()

        // The bottom bar is shown when the screen's shouldInterceptBack returns true and is hidden
        // otherwise.
        applyBottomBarVisibility(path.shouldInterceptBack())

        // The navigation bar colour is animated over 300 ms only on API 27 and above, and only
        // when the target colour differs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            val nextColor = path.getNavigationBarColor(activity)

            if (activity.window.navigationBarColor != nextColor) {
                ColorResolver.animate(
                    activity.window.navigationBarColor, nextColor, 300L
                ) {
                    activity.window.navigationBarColor = it
                }
            }
        }

        // The soft input mode is set to the screen's launch flags only when it differs from the
        // current window value.
        if (activity.window.attributes.softInputMode != path.getLaunchFlags()) {
            activity.window.setSoftInputMode(path.getLaunchFlags())
        }

        onMovedTo(path)
    }

    /**
     * Used by switchRoot for the root that is already current. It pops that stack down to its root
     * screen and shows that screen without a transition. A stack of one screen or none is left as
     * it is.
     */
    private fun commitTopRoute() {
        val stack = currentStack() ?: return
        if (stack.size <= 1) return

        val transaction = fragmentManager.beginTransaction()
        stack.popToRoot(transaction, fragmentStates)

        // Guards against peeking an empty stack after popToRoot.
        if (stack.size >= 1) {
            showRoute(stack.peek(), transaction, false)
        }
    }

    private fun applyBottomBarVisibility(visible: Boolean) {
        bottomNavBar?.let { bar ->
            bar.show(visible)
        }
    }

    /**
     * Reads the top screen now but applies the visibility in a post to the bar, so the change runs
     * after the current message is handled. A missing or empty stack hides the bar.
     */
    fun updateBottomBar() {
        val stack = currentStack()
        val show = if (stack != null && !stack.isEmpty()) {
            stack.peek().shouldInterceptBack()
        } else {
            false
        }

        bottomNavBar?.post {
            applyBottomBarVisibility(show)
        }
    }

    fun replaceTopRoute(path: Screen<*>, removeCurrent: Boolean, withTransition: Boolean) {
        val stack = currentStack()?.stack ?: return
        // When the element at index 1 of the stack list has the same class as path, goBack runs
        // instead and nothing is pushed.
        val currentTop = stack.getOrNull(1)

        if (currentTop?.javaClass == path.javaClass) {
            goBack()

            return
        }

        val oldTop = stack.pop()
        oldTop.detachRouter()
        val transaction = fragmentManager.beginTransaction()

        // With removeCurrent, the old controller is removed with its change handler as the exit
        // animation. Otherwise it is parked in detachedFragments, and because it is never
        // detached, cleanupTask removes it later.
        oldTop.peekCachedController()?.let {
            if (removeCurrent) {
                it.exitTransition = oldTop.createChangeHandler()
                transaction.remove(it)
            } else {
                detachedFragments[oldTop.getClassName()] = it
                scheduleCleanup()
            }
        }

        // The new screen is shown in the same transaction that removes or parks the old one.
        stack.push(path)
        showRoute(path, transaction, withTransition)
    }

    /**
     * Replaces the stack's contents with list, in order; an unknown root key is ignored.
     */
    private fun restoreStack(rootKey: String, list: List<Screen<*>>) {
        val stack = roots[rootKey] ?: return
        stack.clear()

        for (path in list) {
            stack.push(path)
        }
    }

    /**
     * Expects a bundle made by saveState. Without a history bundle it logs and changes nothing.
     * Otherwise it adopts the saved fragment states, rebuilds every stack, and lets the top screen
     * of the current root restore its fragment.
     */
    fun restoreState(bundle: Bundle) {
        val history = bundle.getBundle(HISTORY)

        if (history == null) {
            Log.d("Router", "history bundle not found")

            return
        }

        val states = bundle.getBundle(FRAGMENT_STATES)

        if (states != null) {
            fragmentStates = states
        }

        restoreHistory(history)

        history
            .getString(CURRENT_ROOT, "")
            .emptyAsNull()
            ?.let {
                currentRoot = it
                val stack = currentStack()

                if (stack != null && !stack.isEmpty()) {
                    stack.peek().restore(fragmentManager, fragmentStates)
                }
            } ?: Log.e("Router", "current_root is not available in history")
    }

    /**
     * Each root is read as a parcelable list under its own key. A missing list or a failure for
     * one root is logged, and the other roots are still restored.
     */
    fun restoreHistory(bundle: Bundle) {
        for (rootName in roots.keys.toList()) {
            try {
                val list =
                    @Suppress("DEPRECATION") bundle.getParcelableArrayList<Screen<*>>(rootName)

                if (list != null) {
                    restoreStack(rootName, list)
                } else {
                    Log.e("Router", "history bundle does not have parcelable array list for $rootName")
                }
            } catch (e: Exception) {
                Log.e("Router", "failed to restore history for $rootName")
                e.printStackTrace()
            }
        }
        // currentRoot becomes empty when the key is missing, and currentStack then returns null
        // until a root is set.
        currentRoot = bundle.getString(CURRENT_ROOT, "")
    }

    /**
     * For each non-empty root, stores the state of the top screen's fragment in fragmentStates
     * under its class name, then bundles that map with saveHistory's result. Screens below the top
     * are not saved here.
     */
    fun saveState(): Bundle {
        val bundle = Bundle()
        val history = saveHistory()

        roots.values.forEach { stack ->
            if (!stack.isEmpty()) {
                val screen = stack.peek()
                val fragment = screen.peekCachedController()

                // putFragment needs a fragment held by this manager, so a screen whose controller
                // is missing or not added is skipped.
                if (fragment == null || !fragment.isAdded) {
                    return@forEach
                }

                fragmentManager.putFragment(
                    fragmentStates,
                    screen.getClassName(),
                    fragment
                )
            }
        }

        bundle.putBundle(HISTORY, history)
        bundle.putBundle(FRAGMENT_STATES, fragmentStates)

        return bundle
    }

    @Suppress("unused")
    fun findRootKey(path: Screen<*>): String? = roots.entries.find {
        it.value.peek()?.javaClass == path.javaClass
    }?.key

    /**
     * Marks the router as started, which stops setInitialRoot from changing the root. It then
     * shows the top of rootKey's stack without a transition; an empty or unknown stack shows
     * nothing.
     */
    fun initializeRoot(rootKey: String) {
        started = true
        currentRoot = rootKey
        val stack = currentStack()

        if (stack != null && stack.size != 0) {
            val path = stack.peek()
            showRoute(path, fragmentManager.beginTransaction(), false)
        }
    }

    /**
     * On the current root, it pops to the root screen and returns true only when restoreState is
     * set. Otherwise the current top fragment's state is saved and the fragment is detached and
     * parked. The new root's top screen is then restored and shown with the root change handler
     * for the given forward direction.
     */
    fun switchRoot(
        rootKey: String, restoreState: Boolean, forward: Boolean
    ): Boolean {
        if (currentRoot == rootKey) {
            return if (restoreState) {
                commitTopRoute()

                true
            } else {
                false
            }
        }

        val stack = currentStack()
        val transaction = fragmentManager.beginTransaction()

        if (stack != null && stack.size >= 1) {
            val path = stack.peek()
            val controller = path.peekCachedController()

            if (controller != null) {
                // A controller whose handlesBack returns false blocks the switch before anything
                // has changed.
                if (!controller.handlesBack()) {
                    return false
                }

                fragmentManager.putFragment(fragmentStates, path.getClassName(), controller)

                detachedFragments[path.getClassName()] = controller
                transaction.detach(controller)
            }
        }

        // currentRoot changes even when the new stack is empty. Then nothing is shown and
        // onRootChanged is not called, yet true is returned.
        this.currentRoot = rootKey
        val newStack = currentStack()

        if (newStack != null && newStack.size != 0) {
            val path = newStack.peek()
            path.restore(fragmentManager, fragmentStates)

            showRoute(path, transaction, withTransition = true, forward = forward)

            onRootChanged(rootKey)
        }

        scheduleCleanup()

        return true
    }

    fun getCurrentRoot(): String = currentRoot

    /**
     * Has effect only before initializeRoot has run.
     */
    fun setInitialRoot(rootKey: String) {
        if (!started) {
            currentRoot = rootKey
        }
    }

    fun setPendingRoot(rootKey: String?) {
        pendingRoot = rootKey
    }

    fun setRouteIfEmpty(rootKey: String, path: Screen<*>) {
        // Pushes path only when rootKey exists and its stack is empty; nothing is shown.
        roots[rootKey]?.takeIf { it.isEmpty() }?.push(path)
    }

    /**
     * Pushes onto any named root without showing anything; an unknown root is ignored.
     */
    fun pushRoute(root: String, path: Screen<*>, restoreState: Boolean = false): Router {
        roots[root]?.push(path, restoreState)

        return this
    }

    /**
     * Stores each root's stack as a parcelable list under the root key, plus currentRoot, in the
     * same bundle. A root named current_root would therefore clash with that entry.
     */
    fun saveHistory(): Bundle {
        val bundle = Bundle()

        roots.forEach { (key, stack) ->
            bundle.putParcelableArrayList(key, ArrayList(stack.stack))
        }

        bundle.putString(CURRENT_ROOT, currentRoot)

        return bundle
    }

    fun getTopRoute(): Screen<*>? = currentStack()?.peek()

    fun navigateTo(path: Screen<*>, clearHistory: Boolean = false) {
        val stack = currentStack() ?: return

        // Navigating to the screen class already on top does nothing.
        if (stack.size >= 1 && stack.peek().getClassName() == path.getClassName()) {
            return
        }

        val transaction = fragmentManager.beginTransaction()

        if (stack.size >= 1) {
            val path = stack.peek()
            val controller = path.peekCachedController()

            // Without clearHistory, the top screen's state is saved and its fragment is detached,
            // not removed, so it stays in place for back. With clearHistory, popToRoot handles the
            // old screens instead.
            if (controller != null && !clearHistory) {
                fragmentManager.putFragment(fragmentStates, path.getClassName(), controller)

                detachedFragments[path.getClassName()] = controller
                // Detached, not removed: the screen below keeps its fragment and state for back.
                transaction.detach(controller)
            }
        }

        if (clearHistory) {
            stack.popToRoot(transaction, fragmentStates)
        }

        // path is pushed, shown with its own change handler, and cleanupTask is rescheduled.
        stack.push(path)
        showRoute(path, transaction, true)
        scheduleCleanup()
    }

    /**
     * Pops when more than one screen is on the current stack; with one screen or none, onFinished
     * is called instead.
     */
    fun goBack() {
        val stack = currentStack() ?: return

        if (stack.size > 1) {
            popTopRoute()
        } else {
            onFinished()
        }
    }

    private fun popTopRoute() {
        val stack = currentStack() ?: return
        val popped = stack.pop()
        popped.detachRouter()
        val transaction = fragmentManager.beginTransaction()
        // A popped screen without a cached controller is still reported through onRemoved.
        val controller = popped.peekCachedController()

        if (controller != null) {
            // The popped controller is removed with its change handler as the exit animation, and
            // its state under its class name is dropped from fragmentStates.
            controller.exitTransition = popped.createChangeHandler()
            transaction.remove(controller)

            fragmentStates.remove(popped.getClassName())
        }

        onRemoved(popped)

        if (!stack.isEmpty()) {
            // The new top restores its state and is shown in the same transaction, with no enter
            // transition.
            stack.peek()?.let { newTop ->
                newTop.restore(fragmentManager, fragmentStates)
                showRoute(newTop, transaction, withTransition = false)
            }
        }
    }

    @Suppress("unused")
    fun isRootEmpty(rootKey: String): Boolean = roots[rootKey]?.isEmpty() ?: true

    fun getActivity(): androidx.appcompat.app.AppCompatActivity = activity

    fun onBackPressed(): Boolean {
        return handleBack(true)
    }

    fun tryHandleBack(): Boolean {
        return handleBack(false)
    }

    /**
     * Returns true when the caller should handle back itself: there is no stack, the stack is
     * empty, or one screen remains and no root switch happened. For onBackPressed the visible
     * controller is asked first; if it declines, false is returned and nothing moves, while
     * tryHandleBack skips that check. Example: with [Home] and a valid pendingRoot, it switches
     * roots and returns false. With [Home, Detail], it pops Detail and returns false.
     */
    private fun handleBack(onBackPressed: Boolean): Boolean {
        val hasHistory = currentStack() ?: return true

        if (hasHistory.isEmpty()) {
            return true
        }

        if (!onBackPressed || canHandleBack()) {
            if (hasHistory.size == 1) {
                return !returnToPreviousRoot()
            }

            goBack()
        }

        return false
    }

    companion object {
        /**
         * Bundle keys shared by saveState, restoreState, saveHistory and restoreHistory.
         */
        private const val HISTORY = "history"
        private const val FRAGMENT_STATES = "fragmentStates"
        private const val CURRENT_ROOT = "current_root"
    }
}
