/*
 * Keeps navigation screens in a last-in-first-out stack, optionally starting with a root screen.
 * Clearing detaches each removed screen from its router. Popping to the root instead removes each
 * popped screen's cached fragment in the given transaction and drops its saved state from the
 * bundle.
 */
package app.router

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import java.util.Stack

class BackStack(rootRoute: Screen<*>? = null) {
    val stack = Stack<Screen<*>>()

    init {
        if (rootRoute != null) stack.push(rootRoute)
    }

    fun push(path: Screen<*>, clearOld: Boolean = false) {
        if (clearOld) clear()
        stack.push(path)
    }

    fun pop(): Screen<*> = stack.pop()

    val size: Int
        get() = stack.size

    fun peek(): Screen<*> = stack.peek()

    private fun release(screen: Screen<*>) {
        screen.detachRouter()
    }

    fun clear() {
        while (!stack.empty()) {
            release(stack.pop())
        }
    }

    fun isEmpty() = size == 0

    fun popToRoot(transaction: FragmentTransaction, fragmentStates: Bundle) {
        if (isEmpty()) return
        // Stops with one screen left: four screens means three pops.
        while (size != 1) {
            val fe = pop()
            fe?.peekCachedController()?.run {
                setExitTransition(null)
                transaction.remove(this)
            }
            fragmentStates.remove(fe!!.getClassName())
        }
    }
}
