/*
 * Collects rows for a fixed header list and wraps them into a CsvModel. It throws on any row whose
 * cell count differs from the header count.
 */
package app.csv

class CsvModelBuilder(
	private val headers: List<String>,
) {

	private val rows: MutableList<List<String>> = mutableListOf()

	fun addRow(items: List<String>): CsvModelBuilder {
		if (items.size != headers.size) {
			throw IllegalArgumentException("number of items in the row do not match the number of headers")
		}

		rows.add(items)

		return this
	}

	fun build() = CsvModel(headers, rows)
}
