package com.galnezo.reminderlist

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import com.galnezo.reminderlist.core.BaseActivity
import com.galnezo.reminderlist.features.user.onboarding.SplashScreenFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the program under Robolectric, as a launcher does (or a taskito:// link when -Dlink is
 * given), lets the main looper settle, saves a PNG of the window and prints the texts that show.
 * Its name matches no pattern of the normal test run; the README names the command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestReflogApp::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val link = System.getProperty("link").orEmpty()
        val intent = if (link.isNotEmpty()) {
            Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        } else {
            app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher activity")
        }
        val activityInfo = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: error("nothing handles $intent")
        intent.setClassName(activityInfo.packageName, activityInfo.name)

        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(activityInfo.name) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        settle()
        show(activity, "target/start.png")

        // On a first run the splash shows first; its button leads on, as a new user taps it.
        if ((activity as? BaseActivity)?.currentFragment() is SplashScreenFragment) {
            activity.findViewById<View>(R.id.cta).performClick()
            settle()
            show(activity, "target/start-2.png")
        }
    }

    /**
     * Saves a PNG of the window and prints the screen's name and the texts that show.
     */
    private fun show(activity: Activity, path: String) {
        val window = activity.window.decorView
        val png = File(path)
        png.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val fragment = (activity as? BaseActivity)?.currentFragment()
        println("screen: ${fragment?.javaClass?.simpleName ?: activity.javaClass.simpleName}")
        println("window: ${png.path} (${bitmap.width}x${bitmap.height})")
        AppStart.texts(window).forEach { println("text: $it") }
        // A sheet or dialog over the screen (a new user's onboarding sheet) has its own window.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            AppStart.texts(dialog.window!!.decorView).forEach { println("sheet: $it") }
        }
    }

    /**
     * Runs what the main looper holds, 10 s of its clock at most, giving background threads time
     * between the steps.
     */
    private fun settle() {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(50) {
            looper.idle()
            Thread.sleep(50)
            looper.idleFor(Duration.ofMillis(200))
        }
        looper.idle()
    }

}
