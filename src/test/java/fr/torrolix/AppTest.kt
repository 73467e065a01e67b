/*
 * Base of every Robolectric test here: before each test it clears App's static user, config and
 * edition, starts a MockWebServer and points UrlHelper.baseUrl at it. The dispatcher queues each
 * request it receives. It answers from routes, keyed by the path without its leading slash or its
 * query, and falls back to the stub config file for "config" and to a 404 for anything else. The
 * helpers read the queued requests in order, run the main looper until a condition holds, follow
 * started intents and find the app's dialog. Activities opened through launch are remembered so
 * stopServer can pause them.
 */
package fr.torrolix

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import fr.torrolix.beans.App
import fr.torrolix.helpers.UrlHelper
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Runs the app against the test's own news API: the stub server's configuration, and the answers
 * that each test sets by path.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
abstract class AppTest {
    val server = MockWebServer()
    /**
     * Tests may add or replace an entry at any point; the next matching request sees the new
     * answer.
     */
    val routes = HashMap<String, MockResponse>()
    /**
     * Filled on the server's thread and drained by request on the test thread.
     */
    val requests = LinkedBlockingQueue<RecordedRequest>()
    lateinit var base: String

    @Before
    fun startServer() {
        // These static fields outlive a test, so each test starts without the user, config and
        // edition of the previous one.
        App.user = null
        App.config = null
        App.activeEdition = null
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // Example: "/feed?filter=home&values=" becomes the key "feed".
                val path = request.path!!.substringBefore('?').trimStart('/')
                // Each request is answered with a clone of the stored response rather than the
                // stored object.
                return routes[path]?.clone() ?: if (path == "config") json(File("stubs/newsapi/data/config.json").readText()) else MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // The URL ends with "/", so tests build addresses as base + "pages/cgv.html".
        base = server.url("/").toString()
        UrlHelper.baseUrl = base
    }

    private val launched = ArrayList<ActivityController<out Activity>>()

    @After
    fun stopServer() {
        // Paused so that no timer of a test's screen outlives it.
        launched.forEach { if (!it.get().isFinishing) it.pause() }
        server.shutdown()
    }

    /** The stub server's configuration, loaded as SplashActivity loads it. */
    fun loadConfig() {
        // Every {base} placeholder in the stub file is replaced so the config's URLs point at this
        // server.
        App.config = fr.torrolix.beans.config.Config(org.json.JSONObject(File("stubs/newsapi/data/config.json").readText().replace("{base}", base)))
    }

    /**
     * Serves any body, HTML included, with {base} replaced by the server's URL.
     */
    fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body.replace("{base}", base))

    fun request(path: String): RecordedRequest {
        while (true) {
            // The result of fail is cast to Nothing so the elvis expression type-checks. Requests
            // whose path does not start with the given prefix are dropped and cannot be found
            // later; "user/" matches "user/login?…".
            val r = requests.poll(5, TimeUnit.SECONDS) ?: fail("no request to $path") as Nothing
            if (r.path!!.trimStart('/').startsWith(path)) return r
        }
    }

    /** Runs the main thread until the condition holds, as answers come back from the server. */
    fun waitUntil(condition: () -> Boolean) {
        // 250 rounds of 20 ms looper time plus a 20 ms sleep give about ten seconds of wall time.
        // The sleep leaves time for answers from the network threads to arrive.
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met")
    }

    fun nextStarted(activity: Activity): Intent {
        var next: Intent? = null
        waitUntil {
            // nextStartedActivity takes the intent out of the shadow's queue, so it is kept here
            // as soon as it appears.
            next = shadowOf(activity).nextStartedActivity
            next != null
        }
        return next!!
    }

    /**
     * Takes every intent started so far, ending at the first null; later calls only see newer
     * starts.
     */
    fun startedClasses(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()

    /** The next start of that activity; the promo screen that may come first is passed over. */
    fun assertStarted(activity: Activity, cls: Class<*>): Intent {
        var intent = nextStarted(activity)
        // At most one promo start is skipped; a second one would fail the class check.
        if (intent.component?.className == NewAppActivity::class.java.name) intent = nextStarted(activity)
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    /** SplashActivity, then MainActivity as it opens it, its intro played. */
    fun startMain(nid: String? = null): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("nid", nid)).setup().get()
        // Robolectric does not run the started intent, so MainActivity is built here from the
        // intent the splash started.
        val main = launch(MainActivity::class.java, assertStarted(splash, MainActivity::class.java))
        // Three seconds of main-looper time let the intro run to its end before the test
        // continues.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        return main
    }

    /**
     * setup takes the activity through create, start and resume.
     */
    fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A = Robolectric.buildActivity(cls, intent).setup().also { launched.add(it) }.get()

    fun dialog(activity: FragmentActivity): AlertDialog {
        waitUntil { activity.supportFragmentManager.findFragmentByTag("NMDialog") != null }
        return (activity.supportFragmentManager.findFragmentByTag("NMDialog") as DialogFragment).dialog as AlertDialog
    }
}
