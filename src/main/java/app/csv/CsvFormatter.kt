package app.csv

object CsvFormatter {

	/**
	 * Detect if data needs to be quoted
	 * @param data The data that needs to be verified
	 * @param separator The string that is used to separate columns
	 * @return Returns true if data needs to be quoted for CSV. On all other cases, false is returned.
	 */
	fun needsQuoting(data: String, separator: String)
		= data.contains("\"") || data.contains("\n") || data.contains(separator)

	/**
	 * Format data on a row to a line of CSV data.
	 * Also replace double quotes with right double quotation marks and wrap the string in quotes if it needs to be quoted.
	 * @param row A list of all data that needs to be part of a single line of data.
	 * @param separator The string that is used to separate columns
	 * @return Returns a row of data that is ready to be a row on CSV output.
	 *
	 * @see needsQuoting
	 */
	fun joinRow(row: List<String>, separator: String) = row.joinToString(separator) {
		// For example, with separator ",", the value a,"b" becomes "a,”b”" with the inner quotes
		// replaced. The value abc is left unchanged.
		if (needsQuoting(it, separator)) {
			"\"${it.replace("\"", "\u201D")}\""
		}
		else {
			// A value without quote, newline or separator is written as is, including the empty
			// string.
			it
		}
	}
}
