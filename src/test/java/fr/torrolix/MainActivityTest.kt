/*
 * Checks MainActivity's drawer menu and startup behaviour, mostly through startMain. The menu
 * tests find rows by their text among the rows currently laid out and click them, then follow the
 * intent with assertStarted. The startup tests cover several cases. They check the intro animation
 * and an article opened from a notification id, and a first start with no API followed by later
 * starts from the saved config. They also cover the promo screen shown once and the app bar
 * following feed scrolling.
 */
package fr.torrolix

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fr.torrolix.articleDetail.ArticleDetailActivity
import fr.torrolix.articleDetail.WebViewActivity
import fr.torrolix.beans.App
import fr.torrolix.contact.ContactUsActivity
import fr.torrolix.faq.FaqActivity
import fr.torrolix.helpers.UrlHelper
import fr.torrolix.uiElements.recyclerView.SearchRecyclerView
import fr.torrolix.user.UserLoginActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MainActivityTest : AppTest() {

    /**
     * rv_main_menu is a SearchRecyclerView; the list itself is its rv.
     */
    private fun menu(main: MainActivity) = main.findViewById<SearchRecyclerView>(R.id.rv_main_menu).rv

    private fun row(main: MainActivity, text: String): TextView {
        val rv = menu(main)
        for (i in 0 until rv.childCount) {
            val v = rv.getChildAt(i)
            // Title rows are bare TextViews, other rows hold tv_menu_item. Only rows that are laid
            // out are searched, so a row off screen is not found.
            val tv = v.findViewById<TextView>(R.id.tv_menu_item) ?: v as TextView
            if (tv.text.toString() == text) return tv
        }
        throw AssertionError("no row $text")
    }

    @Test
    fun drawerListsThematicsCitiesButFranceAndMondeThenFixedRowsAndLogIn() {
        val rv = menu(startMain())
        val adapter = rv.adapter!!
        // 1 title + 5 thematics + 1 title + 3 cities + 1 title + 9 fixed rows + log-in
        assertEquals(21, adapter.itemCount)
        // View type 1 marks the titles; with the counts above they sit at 0, 6 and 10.
        val titles = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 1 }
        assertEquals(listOf(0, 6, 10), titles)
        val texts = (0 until rv.childCount).map { (rv.getChildAt(it).findViewById<TextView>(R.id.tv_menu_item) ?: rv.getChildAt(it) as TextView).text.toString() }
        assertTrue(texts.containsAll(listOf("Nice", "Cannes", "Antibes", "SE CONNECTER")))
        // France and Monde come from the config but are not listed among the cities.
        assertFalse(texts.contains("France") || texts.contains("Monde"))
    }

    @Test
    fun thematicAndCityRowsOpenTheirFeeds() {
        val main = startMain()
        row(main, "Sport").performClick()
        val thematic = assertStarted(main, FeedActivity::class.java)
        assertEquals("thematic", thematic.getStringExtra("filter"))
        assertEquals(arrayListOf("sport"), thematic.getStringArrayListExtra("values"))
        // The thematic's image URL is resolved against the stub server's base.
        assertEquals(base + "images/sport.png", thematic.getStringExtra("imageUrl"))
        row(main, "Cannes").performClick()
        val city = assertStarted(main, FeedActivity::class.java)
        assertEquals("city", city.getStringExtra("filter"))
        assertEquals(arrayListOf("cannes"), city.getStringArrayListExtra("values"))
    }

    @Test
    fun fixedRowsOpenTheirScreens() {
        val main = startMain()
        row(main, "Questions fréquentes").performClick()
        assertStarted(main, FaqActivity::class.java)
        row(main, "Conditions générales de vente").performClick()
        assertEquals(base + "pages/cgv.html", assertStarted(main, WebViewActivity::class.java).getStringExtra("url"))
        row(main, "Conditions générales d'utilisation").performClick()
        assertEquals(base + "pages/cgu.html", assertStarted(main, WebViewActivity::class.java).getStringExtra("url"))
        row(main, "Nous contacter").performClick()
        assertStarted(main, ContactUsActivity::class.java)
        row(main, "SE CONNECTER").performClick()
        assertStarted(main, UserLoginActivity::class.java)
        main.findViewById<View>(R.id.tvRgpd).performClick()
        assertEquals(base + "pages/mentions-legales.html", assertStarted(main, WebViewActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun consentNoticeShowsAtStartAndConfidentialityOpensThePreferences() {
        val main = startMain()
        // The consent notice shows at startup; its text must mention trackers ("traceurs").
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("traceurs"))
        row(main, "Confidentialité").performClick()
        assertEquals("Vos choix", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun linkRowAsksThenOpensTheLink() {
        val main = startMain()
        row(main, "Petites annonces").performClick()
        // The link opens only after the confirmation dialog is accepted.
        dialog(main).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val intent = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://annonces.example/", intent.dataString)
    }

    @Test
    fun introPlaysOnceThenOpensTheNotificationArticle() {
        routes["article/7"] = json("""{"article": {"id": "7", "title": "Un festival de jazz"}}""")
        routes["feed"] = json("""{"articles": [{"id": "1", "title": "Le budget 2027"}]}""")
        // The configuration answers once the splash is laid out, as over a network, so its logo has a position.
        val laidOut = CountDownLatch(1)
        val api = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            // Wraps the original dispatcher; every answer, the config included, blocks until the
            // latch is released.
            override fun dispatch(request: RecordedRequest) = api.dispatch(request).also { laidOut.await() }
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent().putExtra("nid", "7")).setup().get()
        // The splash has been set up, so it is laid out when the answers are allowed through.
        laidOut.countDown()
        val start = assertStarted(splash, MainActivity::class.java)
        val main = launch(MainActivity::class.java, start)
        val rv = (main.findViewById<ViewGroup>(R.id.fl_live_content).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        waitUntil { rv.childCount == 1 }
        // The feed has answered before the intro: the app bar still waits at the logo's position.
        assertTrue(start.getFloatExtra("iconPos", 0f) > 0)
        assertEquals(start.getFloatExtra("iconPos", 0f), main.appBarLayout.y)
        // After the intro's three seconds, the notification's article 7 opens, first launch is
        // over, the menu shows and the bar is back at 0.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val intent = assertStarted(main, ArticleDetailActivity::class.java)
        assertEquals("7", (intent.getSerializableExtra("article") as fr.torrolix.beans.articles.Article).id)
        assertFalse(App.firstLaunch)
        assertEquals(View.VISIBLE, main.vMenu.visibility)
        assertEquals(0f, main.appBarLayout.y)
    }

    @Test
    fun firstStartWithoutTheApiWaitsForARetryThenLaterStartsUseTheSavedConfig() {
        // An unreachable base URL makes the first config request fail.
        UrlHelper.baseUrl = "http://127.0.0.1:1/"
        val splash = launch(SplashActivity::class.java)
        val retry = dialog(splash)
        assertEquals("Une erreur est survenue, veuillez réessayer.", shadowOf(retry).message.toString())
        // While the retry dialog waits, nothing has been started.
        assertTrue(startedClasses(splash).isEmpty())
        UrlHelper.baseUrl = base
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertStarted(splash, MainActivity::class.java)
        // Config cleared and API unreachable again: this start must still reach MainActivity,
        // using the config saved by the previous start.
        App.config = null
        UrlHelper.baseUrl = "http://127.0.0.1:1/"
        assertStarted(launch(SplashActivity::class.java), MainActivity::class.java)
    }

    @Test
    fun unknownNotificationArticleOpensNothing() {
        val main = startMain("99")
        // No route for "article/99" exists, so it gets a 404 and no article screen opens.
        request("article/99")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(startedClasses(main).contains(ArticleDetailActivity::class.java.name))
    }

    @Test
    fun newAppPromoOpensOnlyOnce() {
        assertTrue(startedClasses(startMain()).contains(NewAppActivity::class.java.name))
        // On the second start the promo is not opened again.
        assertFalse(startedClasses(startMain()).contains(NewAppActivity::class.java.name))
    }

    @Test
    fun leavingHomeBeforeThePromoOpensIsSafe() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The screen is destroyed before its delayed work runs; the test passes if idling two more
        // seconds throws nothing.
        Robolectric.buildActivity(MainActivity::class.java, assertStarted(splash, MainActivity::class.java)).setup().pause().stop().destroy()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
    }

    @Test
    fun feedScrollMovesTheAppBarWithinOneBarHeight() {
        val main = startMain()
        val bar = main.resources.getDimensionPixelSize(R.dimen.action_bar_size).toFloat()
        // The bar moves with the scroll and stays between -bar and 0: a scroll of 10 gives -10,
        // 1000 stops at -bar, and -1000 brings it back to 0.
        main.onScroll(10)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(-10f, main.appBarLayout.y)
        main.onScroll(1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(-bar, main.appBarLayout.y)
        main.onScroll(-1000)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0f, main.appBarLayout.y)
    }
}
