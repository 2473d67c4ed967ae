/*
 * Checks that CsvFileWriter writes a built model to a file of the given name in the cache
 * directory, and that the builder rejects a row whose length differs from the header.
 */
package app.csv

import android.content.Context
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CsvFileWriterTest {

	private val context: Context = RuntimeEnvironment.getApplication()

	@Test
	fun savesHeaderAndQuotedRowsIntoCacheFile() {
		val model = CsvModelBuilder(listOf("title", "tags"))
			.addRow(listOf("plain", "a,b"))
			.addRow(listOf("say \"hi\"", ""))
			.build()

		assertEquals(true, CsvFileWriter(context).save("export.csv", model))

		val lines = File(context.cacheDir, "export.csv").readLines()
		// A field with a comma is quoted; inner quotes are expected as U+201D rather than doubled,
		// and the empty last field leaves nothing after the comma.
		assertEquals(listOf("title,tags", "plain,\"a,b\"", "\"say \u201Dhi\u201D\","), lines)
	}

	@Test
	fun rowOfOtherLengthIsRejected() {
		val builder = CsvModelBuilder(listOf("a", "b"))
		assertThrows(IllegalArgumentException::class.java) { builder.addRow(listOf("only one")) }
		assertEquals(0, builder.build().rows.size)
	}
}
