/*
 * Base for stats chart cards: finds the title, subtitle and period views in the container and
 * wires its share button. On a click, on the main thread, the button gives way to the logo and app
 * name, and the card is drawn into a bitmap. The bitmap is written as a PNG to the cache directory
 * on the IO dispatcher, the views are restored, and a successful write goes to exportFile.
 */
package com.galnezo.reminderlist.features.stats.charts

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.exportFile
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain
import app.theme.SnackbarMessage
import app.theme.fromCharSequence
import app.theme.toString
import app.theme.show
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class SimpleChartCardBase(protected val container: ViewGroup) {

    protected val context: Context = container.context

    private val titleView: TextView = container.findViewById(R.id.chart_title)
    private val subtitleView: TextView = container.findViewById(R.id.chart_subtitle)
    private val periodView: TextView = container.findViewById(R.id.chart_period)

    init {
        val btnShare = container.findViewById<View>(R.id.share_cta)

        btnShare.setOnClickListener { v ->
            GlobalScope.launch {
                runMain {
                    prepareCapture(v)
                    // Suspending lets the main looper run the layout and redraw requested by the
                    // visibility changes before the card is measured and drawn.
                    delay(30)
                    // The card is drawn here on the main thread, then written on the IO
                    // dispatcher, and the bitmap is recycled once written.
                    val bmp = captureBitmap(container)
                    val success = runIo {
                        // A null bitmap, from an unmeasured card, counts as a failed save and
                        // nothing is exported.
                        val ok = bmp?.let { saveBitmap(it, "stats.png") } ?: false
                        bmp?.recycle()
                        ok
                    }
                    restoreAfterCapture(v)
                    if (success) {
                        // Must name the same cache file that saveBitmap wrote; both use stats.png.
                        context.exportFile(
                            message = fromCharSequence(""),
                            file = File(context.cacheDir, "stats.png"),
                            mimeType = "image/png",
                            filename = "stats.png"
                        )
                    }
                }
            }
        }
    }

    private fun prepareCapture(btnShare: View) {
        btnShare.show(visible = false)
        container.findViewById<ImageView>(R.id.logo)?.let {
            it.setImageResource(R.drawable.app_icon_share)
            it.show(visible = true)
        }

        container.findViewById<TextView>(R.id.app_name)?.show(visible = true)
        container.invalidate()
    }

    private fun captureBitmap(container: View): Bitmap? {
        // Bitmap.createBitmap rejects a zero width or height, so a card not yet laid out yields
        // null instead.
        if (container.measuredWidth == 0 || container.measuredHeight == 0) return null
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 600 card needs about 2.6 MB.
        val bitmap = Bitmap.createBitmap(
            container.measuredWidth,
            container.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        container.draw(Canvas(bitmap))
        return bitmap
    }

    private fun saveBitmap(bitmap: Bitmap, name: String): Boolean {
        val file = File(context.cacheDir, name)
        // use closes the stream even if compress throws; PNG is lossless, so the quality of 100
        // has no effect.
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return true
    }

    private fun restoreAfterCapture(btnShare: View) {
        btnShare.show(visible = true)
        container.findViewById<ImageView>(R.id.logo)?.let {
            it.setImageDrawable(null)
            it.show(visible = false)
        }
        container.findViewById<TextView>(R.id.app_name)?.show(visible = false)
    }

    fun setLabelsFromResources(
        title: SnackbarMessage,
        subtitle: SnackbarMessage,
        period: SnackbarMessage,
    ) {
        setLabels(
            title.toString(context),
            subtitle.toString(context),
            period.toString(context),
        )
    }

    fun setLabels(title: String, subtitle: String, period: String) {
        titleView.text = title
        subtitleView.text = subtitle
        periodView.text = period
        // A blank subtitle, such as an empty or all-space string, hides its view; title and period
        // stay visible.
        subtitleView.show(subtitle.isNotBlank())
    }
}
