/*
 * Checks the home screen once startMain has shown MainActivity: the live feed, the logo, the
 * subscribe bar, the promo screen and the reporter button. The feed is found as child 0 of the
 * first child of fl_live_content. Its answers come from routes["feed"], so the tests wait on the
 * adapter's item count before asserting.
 */
package fr.torrolix

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.beans.App
import fr.torrolix.iap.OfferIAPActivity
import fr.torrolix.reporter.ReporterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun liveTabShowsTheHomeFeedUnderTheAppBar() {
        routes["feed"] = json("""{"articles": [{"id": "1", "title": "Le conseil municipal vote le budget 2027"}]}""")
        val main = startMain()
        // The home feed asks for filter=home with an empty values list.
        assertEquals("feed?filter=home&values=", request("feed").path!!.trimStart('/'))
        val content = main.findViewById<ViewGroup>(R.id.fl_live_content).getChildAt(0) as ViewGroup
        val rv = content.getChildAt(0) as RecyclerView
        waitUntil { rv.adapter?.itemCount == 1 }
        // The list's top padding is two bar heights, so its first item starts below the app bar.
        assertEquals(2 * main.resources.getDimensionPixelSize(R.dimen.action_bar_size), rv.paddingTop)
    }

    @Test
    fun theLogoScrollsTheLiveFeedBackToTheTop() {
        // Forty articles, enough for the list to scroll away from the first row.
        routes["feed"] = json("""{"articles": [${(1..40).joinToString { "{\"id\": \"$it\", \"title\": \"Article $it\"}" }}]}""")
        val main = startMain()
        val rv = (main.findViewById<ViewGroup>(R.id.fl_live_content).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        waitUntil { rv.adapter?.itemCount == 40 }
        rv.scrollToPosition(39)
        waitUntil { (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0 }
        main.findViewById<View>(R.id.iv_main_logo).performClick()
        // Clicking the logo must bring the first visible row back to position 0.
        waitUntil { (rv.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
    }

    @Test
    fun subscribeBarOpensTheOfferAndHidesRecordingTheTime() {
        val main = startMain()
        val bar = main.findViewById<View>(R.id.clSub)
        assertEquals(View.VISIBLE, bar.visibility)
        bar.findViewById<View>(R.id.ivSubscribe).performClick()
        assertStarted(main, OfferIAPActivity::class.java)
        assertEquals(View.GONE, bar.visibility)
        // Hiding the bar stores the current time, so it must be less than a minute old.
        assertTrue(System.currentTimeMillis() - StorageHelper.with(main).getLastSubBarShowed() < 60000)
    }

    @Test
    fun subscribeBarCloses() {
        val main = startMain()
        val bar = main.findViewById<View>(R.id.clSub)
        bar.findViewById<View>(R.id.ivClose).performClick()
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun promoImageOpensTheStoreListingAndReporterOpensItsScreen() {
        // The promo screen is opened directly here, not through startMain.
        val promo = launch(NewAppActivity::class.java)
        promo.iv.performClick()
        val store = org.robolectric.Shadows.shadowOf(promo).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=fr.torrolix.nicematin", store.dataString)
        promo.ivClose.performClick()
        assertTrue(promo.isFinishing)
        val main = startMain()
        main.findViewById<View>(R.id.fabReporter).performClick()
        val reporter = launch(ReporterActivity::class.java, assertStarted(main, ReporterActivity::class.java))
        assertEquals("Reporter", reporter.findViewById<android.widget.TextView>(R.id.tvTitle).text.toString())
        // Opening the reporter screen records a "REPORTER" view.
        assertEquals("REPORTER", App.tracker.sentViews.last().name)
    }
}
