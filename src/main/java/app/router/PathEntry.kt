package app.router

import android.os.Bundle

/**
 * Builder for the navigation extras of one path. Each put returns this so calls can be chained.
 */
class PathEntry(val key: String, val extras: Bundle = Bundle()) {

	/**
	 * @param key name of the key
	 * @param value value that can be null
	 * If value is null, the key does not add to the bundle for navigation
	 */
	fun putBoolean(key: String, value: Boolean?): PathEntry {
		// A null value leaves the bundle untouched, so an earlier value under the same key stays.
		if (value != null) {
			extras.putBoolean(key, value)
		}

		return this
	}

	/**
	 * @param key name of the key
	 * @param value value that can be null
	 * If value is null, the key does not add to the bundle for navigation
	 */
	fun putInt(key: String, value: Int?): PathEntry {
		if (value != null) {
			extras.putInt(key, value)
		}

		return this
	}

	/**
	 * @param key name of the key
	 * @param value value that can be null
	 * If value is null, the key does not add to the bundle for navigation
	 */
	fun putLong(key: String, value: Long?): PathEntry {
		if (value != null) {
			extras.putLong(key, value)
		}

		return this
	}

	/**
	 * @param key name of the key
	 * @param value value that can be null
	 * If value is null, the key does not add to the bundle for navigation
	 */
	fun putString(key: String, value: String?): PathEntry {
		if (value != null) {
			this.extras.putString(key, value)
		}

		return this
	}
}
