/*
 * Runs under Robolectric's native graphics mode, so drawing into a bitmap gives real pixels, on a
 * screen 411dp wide and 820dp high. It waits in a bounded loop for the splash screen to start its
 * next activity, builds MainActivity from that intent, lets the main looper run so fetched content
 * can arrive, and then captures the decor view twice.
 */
package fr.torrolix

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity
import androidx.drawerlayout.widget.DrawerLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start run (not part of `mvn test`): with the stub news API running, it launches
 * SplashActivity, lets MainActivity open, and writes target/main-screen.png and, drawer open,
 * target/main-drawer.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class StartRun {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next = shadowOf(splash).nextStartedActivity
        // Up to 500 rounds of 20 ms, about ten seconds; the sleep lets work off the main thread
        // finish between idles of the main looper.
        for (i in 0 until 500) {
            if (next != null) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            next = shadowOf(splash).nextStartedActivity
        }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Building MainActivity from the splash's own intent keeps any extras it passed.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Advances the clock three seconds, then idles 50 more times with 20 ms sleeps, about one
        // more second, so late replies are drawn before the capture.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS)
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // FileOutputStream fails when the parent folder is missing, so target is created first.
        File("target").mkdirs()
        save(main, "target/main-screen.png")
        // Opening without animation makes the drawer fully open after a single idle.
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START, false)
        shadowOf(Looper.getMainLooper()).idle()
        save(main, "target/main-drawer.png")
    }

    /**
     * Draws the decor view at its laid-out size into an ARGB_8888 bitmap and writes it as PNG; PNG
     * is lossless, so the quality of 100 does not change the output. use closes the stream even if
     * compress throws.
     */
    private fun save(main: MainActivity, path: String) {
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote $path")
    }
}
