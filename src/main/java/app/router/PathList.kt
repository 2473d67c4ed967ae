/*
 * Keeps an ordered list of PathEntry items and converts it to and from a Bundle. A "paths" string
 * list records the keys in order, and each key maps to that entry's extras bundle.
 */
package app.router

import android.os.Bundle

class PathList() {
	private val paths: MutableList<PathEntry> = mutableListOf()

	constructor(extras: Bundle) : this() {
		if (!extras.containsKey("paths")) {
			return
		}

		val parcelablePaths = extras.getStringArrayList("paths")

		// Keys missing from the bundle, or not mapped to a bundle, are dropped, so the rebuilt
		// list can be shorter than the saved key list.
		parcelablePaths?.forEach {
			if (extras.containsKey(it)) {
				val bundle = extras.getBundle(it)

				if (bundle != null) {
					paths.add(PathEntry(it, bundle))
				}
			}
		}
	}

	fun add(path: Screen<*>): PathList {
		val route = path.createRouteKey()

		if (route.key.isEmpty()) {
			return this
		}

		paths.add(route)

		return this
	}

	fun getEntries(): MutableList<PathEntry> {
		return paths
	}

	fun toBundle() = Bundle().also {
		it.putStringArrayList("paths", ArrayList(paths.map { it.key }))

		paths.forEach { path ->
			it.putBundle(path.key, path.extras)
		}
	}
}
