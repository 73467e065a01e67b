/*
 * Checks the journal page, the third page of MainActivity's pager, for two kinds of reader.
 * Without a user, it shows today's date and a generic cover that leads to the offer. For a
 * subscriber, it shows the default edition with one tab per date, and its cover opens the PDF
 * player. Covers are fetched from the stub server, so each request(...) confirms which image the
 * page asked for.
 */
package fr.torrolix

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fr.torrolix.beans.App
import fr.torrolix.beans.config.NewspaperConfiguration
import fr.torrolix.beans.newspaper.NewsPaper
import fr.torrolix.beans.user.User
import fr.torrolix.iap.OfferIAPActivity
import fr.torrolix.journal.JournalPlayerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

class JournalTest : AppTest() {
    /**
     * Two editions: Nice with two dates and Cannes with one, which decides the tab counts checked
     * below.
     */
    private val subscriber = """{"token": "t2", "email": "abo@exemple.fr", "subscribed": true, "subscriptions": [
        {"code": "nice", "display": "Nice", "dates": ["2026-12-15", "2026-12-16"]},
        {"code": "cannes", "display": "Cannes", "dates": ["2026-12-16"]}]}"""

    private fun journal(main: MainActivity): View {
        main.vp.currentItem = 2
        // The page is found by the "android:switcher:<container id>:<position>" tag that a
        // FragmentPagerAdapter gives its pages; its view exists only once the pager has built it.
        waitUntil { main.supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":2")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":2")!!.requireView()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun othersSeeTodayAndTheGenericCoverWhichOffersTheSubscription() {
        val main = startMain()
        val page = journal(main)
        // Without a user the date is today's, formatted by DisplayDateSDF.
        assertEquals("Édition du " + NewspaperConfiguration.DisplayDateSDF.format(Date()), text(page, R.id.tv_journal_date))
        request("covers/generic.png")
        page.findViewById<View>(R.id.iv_journal_cover).performClick()
        assertStarted(main, OfferIAPActivity::class.java)
    }

    @Test
    fun aSubscriberSeesTheDefaultEditionAndTheDateTabsChangeTheCover() {
        val main = startMain()
        // The user is set before the journal page is built, so the page starts in subscriber mode.
        App.user = User(JSONObject(subscriber))
        val page = journal(main)
        assertEquals("Nice", text(page, R.id.tv_journal_city))
        // The default edition is Nice, at its latest date, 2026-12-16.
        request("covers/nice/2026-12-16.png")
        val tabs = page.findViewById<ViewGroup>(R.id.jdtv_journal_tabs)
        assertEquals(2, tabs.childCount)
        // Tab 0 is the earlier date, 15 December, and the cover request follows that date.
        tabs.getChildAt(0).performClick()
        assertTrue(text(page, R.id.tv_journal_date).endsWith("15 décembre 2026"))
        request("covers/nice/2026-12-15.png")
        page.findViewById<View>(R.id.iv_journal_cover).performClick()
        val player = assertStarted(main, JournalPlayerActivity::class.java)
        assertEquals("Nice", (player.getSerializableExtra("edition") as NewsPaper).display)
        val screen = launch(JournalPlayerActivity::class.java, player)
        assertEquals("Nice", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("LISEUSE PDF", App.tracker.sentViews.last().name)
    }

    @Test
    fun theEditionPickerLoadsThePickedEdition() {
        val main = startMain()
        App.user = User(JSONObject(subscriber))
        val page = journal(main)
        page.findViewById<View>(R.id.ll_journal_city).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("editionPicker")?.view != null }
        val picker = main.supportFragmentManager.findFragmentByTag("editionPicker")!!.requireView() as ViewGroup
        // Three children are expected; the one at index 1 is Cannes.
        assertEquals(3, picker.childCount)
        picker.getChildAt(1).performClick()
        assertEquals("Cannes", text(page, R.id.tv_journal_city))
        waitUntil { main.supportFragmentManager.findFragmentByTag("editionPicker")!!.isDetached }
        // Cannes has a single date, so only one tab remains.
        assertEquals(1, page.findViewById<ViewGroup>(R.id.jdtv_journal_tabs).childCount)
    }
}
