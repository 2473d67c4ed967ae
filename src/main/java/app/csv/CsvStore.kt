package app.csv

/**
 * Saves a CSV model under a file name and tells whether it was written.
 */
interface CsvStore {

	fun save(parameter: String, model: CsvModel): Boolean
}
