/*
 * Tests the subscriber tab of the main screen and the subscriber panel, SubscriberOfferActivity.
 * subscriber() builds a User from server-like JSON with two editions: the first has `articles`
 * articles with ids a1, a2 and so on and, by default, a next_date an hour ahead; the second comes
 * a day later with none. panel() sets App.activeEdition from App.user before launching, so each
 * test sets the user first. Articles are marked read through StorageHelper, and the tests check
 * the status line, the circle colours and the countdown that turns into a button for the next
 * edition.
 */
package fr.torrolix

import android.app.AlertDialog
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fr.torrolix.articleDetail.ArticleDetailActivity
import fr.torrolix.articleDetail.WebViewActivity
import fr.torrolix.beans.App
import fr.torrolix.beans.user.User
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.iap.OfferIAPActivity
import fr.torrolix.subscriber.SubscriberOfferActivity
import fr.torrolix.subscriber.SubscriberSummaryActivity
import fr.torrolix.uiElements.NMTabLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SubscriberTest : AppTest() {
    /**
     * One hour in milliseconds, 3,600,000, used for next_date values.
     */
    private val hour = 3600 * 1000L

    /** A subscribed user as the server would describe one. */
    private fun subscriber(preferences: Int = 0, nextDate: Long = System.currentTimeMillis() + hour, articles: Int = 3) = User(
        JSONObject(
            """{"token": "t2", "email": "abo@exemple.fr", "subscribed": true, "default_preferences": $preferences,
            "subscriber_editions": [
              {"label": "Édition du 16", "next_date": $nextDate, "articles": [${(1..articles).joinToString { """{"id": "a$it", "title": "Article $it"}""" }}]},
              {"label": "Édition du 17", "next_date": ${nextDate + 24 * hour}, "articles": []}]}""",
        ),
    )

    /**
     * Index 1 is the subscriber tab.
     */
    private fun tapSubscriberTab(main: MainActivity) = main.findViewById<NMTabLayout>(R.id.tabs).getChildAt(1).performClick()

    /**
     * The active edition is taken from the current App.user, so changing the user between panels
     * changes the edition shown.
     */
    private fun panel(): SubscriberOfferActivity {
        App.activeEdition = App.user.lastReadableSubscriberEdition()
        return launch(SubscriberOfferActivity::class.java)
    }

    private fun status(a: SubscriberOfferActivity) = a.findViewById<TextView>(R.id.tv_subscriber_panel_status).text.toString()

    @Test
    fun subscriberTabOffersTheSubscriptionToOthers() {
        val main = startMain()
        tapSubscriberTab(main)
        assertStarted(main, OfferIAPActivity::class.java)
        // Without a subscribed user the tab starts the offer screen and the pager stays on page 0.
        assertEquals(0, main.vp.currentItem)
    }

    @Test
    fun subscriberTabAsksPreferencesOnceThenOpensThePanel() {
        val main = startMain()
        // With default_preferences set to 1 the first tap asks for preferences; the second tap
        // opens the panel on the first edition.
        App.user = subscriber(preferences = 1)
        tapSubscriberTab(main)
        val prefs = dialog(main)
        assertEquals("Choisissez vos éditions préférées pour personnaliser votre journal.", org.robolectric.Shadows.shadowOf(prefs).message.toString())
        prefs.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(base + "pages/preferences.html", assertStarted(main, WebViewActivity::class.java).getStringExtra("url"))
        tapSubscriberTab(main)
        assertStarted(main, SubscriberOfferActivity::class.java)
        assertEquals("Édition du 16", App.activeEdition.label)
    }

    @Test
    fun swipingToTheSubscriberTabWhileLoggedInOpensThePanel() {
        val main = startMain()
        App.user = subscriber()
        // Changing the pager page directly, with no tab click, must also open the panel.
        main.vp.currentItem = 1
        assertStarted(main, SubscriberOfferActivity::class.java)
    }

    @Test
    fun withoutAReadableEditionTheSummaryOpens() {
        val main = startMain()
        // With no articles in either edition, the tab opens the summary instead of the panel.
        App.user = subscriber(articles = 0)
        tapSubscriberTab(main)
        assertStarted(main, SubscriberSummaryActivity::class.java)
    }

    @Test
    fun panelStatusFollowsTheReadCount() {
        App.user = subscriber()
        val storage = StorageHelper.with(RuntimeEnvironment.getApplication())
        assertEquals("Aucun article lu dans Édition du 16", status(panel()))
        // A panel whose view is made again marks its new circles.
        val shown = Robolectric.buildActivity(SubscriberOfferActivity::class.java).setup()
        // Detaching and attaching with commitNow rebuilds the fragment's view at once, before a1
        // is marked read.
        val fm = shown.get().supportFragmentManager
        val fragment = fm.findFragmentById(R.id.fl_content)!!
        fm.beginTransaction().detach(fragment).commitNow()
        fm.beginTransaction().attach(fragment).commitNow()
        storage.setArticleRead("a1")
        // Pausing and resuming makes the panel show the read mark stored while it was running.
        shown.pause().resume().pause()
        assertEquals("1 article lu dans Édition du 16", status(shown.get()))
        // Child 0 is not an article, so child 1 is the circle for a1.
        val circle = shown.get().findViewById<ViewGroup>(R.id.fl_subscriber_pannel_articles).getChildAt(1)
        // 0xFF2E7D32 exceeds Int.MAX_VALUE, so Kotlin types it as Long; toInt gives the signed
        // value the colour state list returns.
        assertEquals(0xFF2E7D32.toInt(), (circle.background as GradientDrawable).color!!.defaultColor)
        storage.setArticleRead("a2")
        val some = panel()
        // Two of three read gives the plural status, and the yeah text stays INVISIBLE until all
        // three are read.
        assertEquals("2 articles lus dans Édition du 16", status(some))
        assertEquals(View.INVISIBLE, some.findViewById<View>(R.id.tv_subscriber_panel_yeah).visibility)
        storage.setArticleRead("a3")
        val all = panel()
        assertEquals("Bravo, vous avez lu tous les articles de Édition du 16 !", status(all))
        assertEquals(View.VISIBLE, all.findViewById<View>(R.id.tv_subscriber_panel_yeah).visibility)
    }

    @Test
    fun aCircleOpensItsArticle() {
        App.user = subscriber()
        val a = panel()
        val circles = a.findViewById<ViewGroup>(R.id.fl_subscriber_pannel_articles)
        // Three articles give four children; child i for i from 1 to 3 is labelled i and opens
        // article ai.
        assertEquals(4, circles.childCount)
        assertEquals("2", (circles.getChildAt(2) as TextView).text.toString())
        circles.getChildAt(2).performClick()
        assertEquals("a2", (assertStarted(a, ArticleDetailActivity::class.java).getSerializableExtra("article") as fr.torrolix.beans.articles.Article).id)
    }

    @Test
    fun theCountdownTurnsIntoTheNextButtonWhichOpensTheNextEdition() {
        // A tick still queued when the panel pauses, after the countdown ran out.
        App.user = subscriber()
        // The first panel starts counting toward an hour ahead; the active edition is then
        // replaced with one whose next_date is 0, so the tick already queued finds the countdown
        // over.
        App.activeEdition = App.user.lastReadableSubscriberEdition()
        val leaving = Robolectric.buildActivity(SubscriberOfferActivity::class.java).setup()
        App.activeEdition = subscriber(nextDate = 0).lastReadableSubscriberEdition()
        val looper = shadowOf(Looper.getMainLooper())
        // Waits until the main looper has a queued task, the pending tick, before pausing.
        while (looper.isIdle) Thread.sleep(20)
        leaving.pause()
        // Runs that tick after the pause; the test goes on only if this does not throw.
        looper.idle()
        // Five seconds beyond the hour keep the counter at 01 : 00 : 0x long enough for the prefix
        // check, while the next button stays hidden.
        App.user = subscriber(nextDate = System.currentTimeMillis() + hour + 5000)
        val counting = panel()
        waitUntil { counting.findViewById<TextView>(R.id.tv_subscriber_panel_counter).text.startsWith("01 : 00 : 0") }
        assertEquals(View.GONE, counting.findViewById<View>(R.id.tv_subscriber_panel_next).visibility)
        // A next_date one second in the past hides the counter and shows the button, which
        // switches both App.activeEdition and the title to the second edition.
        App.user = subscriber(nextDate = System.currentTimeMillis() - 1000)
        val due = panel()
        val next = due.findViewById<View>(R.id.tv_subscriber_panel_next)
        waitUntil { next.visibility == View.VISIBLE }
        assertEquals(View.GONE, due.findViewById<View>(R.id.ll_subscriber_panel_counter).visibility)
        next.performClick()
        assertEquals("Édition du 17", App.activeEdition.label)
        assertEquals("Édition du 17", due.findViewById<TextView>(R.id.tvTitle).text.toString())
    }
}
