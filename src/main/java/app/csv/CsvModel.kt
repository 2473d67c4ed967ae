/*
 * Holds the CSV header cells and the rows of cells beneath them.
 */
package app.csv

data class CsvModel(
	val headers: List<String>,
	val rows: List<List<String>>,
)
