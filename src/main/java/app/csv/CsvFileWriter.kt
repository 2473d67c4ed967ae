/*
 * Writes a CsvModel to a UTF-8 file in the app cache directory: the header line first, then one
 * line per row, each joined and quoted by CsvFormatter with the chosen separator.
 */
package app.csv

import android.content.Context
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class CsvFileWriter(private val appContext: Context, private val separator: String = ",") : CsvStore {

	override fun save(parameter: String, model: CsvModel): Boolean {
		// The parameter becomes the file name under the cache directory, and an existing file is
		// truncated. An I/O failure throws rather than returning false.
		FileOutputStream(File(appContext.cacheDir, parameter)).use { stream ->
			val writer = BufferedWriter(
				OutputStreamWriter(
					stream,
					Charsets.UTF_8,
				),
				8 * 1024
			)

			writer.append(formatHeader(model))
			writer.newLine()

			for (item in model.rows) {
				writer.append(formatRow(item))
				writer.newLine()
			}

			// Closing the writer flushes its 8 KiB buffer. use closes only the raw stream, so
			// without this call the buffered text would not reach the file.
			writer.close()
		}

		return true
	}

	private fun formatHeader(request: CsvModel) = CsvFormatter.joinRow(request.headers, separator)

	private fun formatRow(request: List<String>) = CsvFormatter.joinRow(request, separator)
}
