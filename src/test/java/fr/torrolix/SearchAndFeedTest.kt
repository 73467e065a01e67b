/*
 * Tests the search field on the main screen and FeedActivity, which lists the articles returned
 * for its filter and values. Each feed test sets routes["feed"] to a canned reply before feed()
 * launches the activity. feed() then takes the RecyclerView and the message TextView as the first
 * two children of the view inside fl_content. One test runs with tablet qualifiers to check the
 * column count, and another covers the empty and failed replies.
 */
package fr.torrolix

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.torrolix.articleDetail.ArticleDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class SearchAndFeedTest : AppTest() {
    private val twoArticles = """{"articles": [{"id": "2", "title": "Un nouveau tramway pour Cannes"}, {"id": "13", "title": "Le tramway prolongé"}]}"""

    /**
     * The extras match what a submitted search sends: the filter, the values as a string list and
     * the title "Recherche". The list and the message are found by child position 0 and 1.
     */
    private fun feed(filter: String, vararg values: String): Pair<RecyclerView, TextView> {
        val intent = Intent().putExtra("filter", filter).putStringArrayListExtra("values", arrayListOf(*values)).putExtra("title", "Recherche")
        val activity = launch(FeedActivity::class.java, intent)
        val root = activity.findViewById<ViewGroup>(R.id.fl_content).getChildAt(0) as ViewGroup
        return Pair(root.getChildAt(0) as RecyclerView, root.getChildAt(1) as TextView)
    }

    @Test
    fun searchShrinksTheFieldSubmitsTheQueryAndClosingRestoresIt() {
        val main = startMain()
        // The width is read before the click so it can be compared after each animation.
        val width = main.sv.width
        main.sv.performClick()
        // Advances the main looper's clock by one second so the shrinking animation can finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(main.sv.layoutParams.width < width)
        assertEquals(1f, main.tvSearch.alpha)
        // Submitting "tramway" starts FeedActivity; a second later the field must be back at its
        // first width, emptied, with its label hidden again.
        main.sv.setQuery("tramway", true)
        val intent = assertStarted(main, FeedActivity::class.java)
        assertEquals("search", intent.getStringExtra("filter"))
        assertEquals(arrayListOf("tramway"), intent.getStringArrayListExtra("values"))
        assertEquals("Recherche", intent.getStringExtra("title"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(width, main.sv.layoutParams.width)
        assertEquals("", main.sv.query.toString())
        assertEquals(0f, main.tvSearch.alpha)
    }

    @Test
    fun aQueryMatchingTwoArticlesListsThemAndATapOpensOne() {
        routes["feed"] = json(twoArticles)
        val (rv, message) = feed("search", "tramway")
        // The filter and each value are sent as query parameters of the feed request.
        assertEquals("feed?filter=search&values=tramway", request("feed").path!!.trimStart('/'))
        waitUntil { rv.adapter?.itemCount == 2 }
        assertEquals(View.GONE, message.visibility)
        // Gives the list 100 ms to place its rows before the second row is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertEquals("Le tramway prolongé", rv.getChildAt(1).findViewById<TextView>(R.id.tv_item_search).text.toString())
        rv.getChildAt(1).performClick()
        val article = assertStarted(rv.context as FeedActivity, ArticleDetailActivity::class.java)
        // The second row carries the article with id "13" to ArticleDetailActivity under the
        // "article" extra.
        assertEquals("13", (article.getSerializableExtra("article") as fr.torrolix.beans.articles.Article).id)
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1200dp")
    fun tabletsGetTheFeedInTwoColumns() {
        routes["feed"] = json(twoArticles)
        val (rv, _) = feed("thematic", "politique")
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        waitUntil { rv.adapter?.itemCount == 2 }
    }

    @Test
    fun anEmptyOrFailedFeedSaysSo() {
        // An empty article list gives "Aucun article"; the second launch, with a status 500 reply,
        // gives the load error text instead.
        routes["feed"] = json("""{"articles": []}""")
        val (_, empty) = feed("search", "rien")
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals("Aucun article", empty.text.toString())
        routes["feed"] = json("""{"message": "erreur"}""", 500)
        val (_, failed) = feed("city", "nice")
        waitUntil { failed.visibility == View.VISIBLE }
        assertEquals("Impossible de charger les articles", failed.text.toString())
    }
}
