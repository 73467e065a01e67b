/*
 * Checks the helpers built from the stub config, which is loaded into App.config before each test:
 * DFP unit ids and targeting, Teads placement ids, LRR content loading, and analytics reports.
 * When a helper returns nothing, its result is read back from the lines Robolectric's ShadowLog
 * keeps under a tag, or from the views recorded by App.tracker. The shared article carries tags,
 * cities and thematics, so that each targeting key gets a value.
 */
package fr.torrolix

import android.app.Activity
import fr.torrolix.beans.App
import fr.torrolix.beans.articles.Article
import fr.torrolix.beans.config.Config
import fr.torrolix.beans.config.Config.AdSlotContext
import fr.torrolix.beans.config.Config.AdSlotType
import fr.torrolix.beans.config.ads.LRRConfiguration
import fr.torrolix.helpers.AnalyticsReporter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

class ConfigAndAdsTest : AppTest() {
    private lateinit var config: Config
    /**
     * Its tags feed GrNM_tag, its cities GrNM_locale and its thematics GrNM_rubrique in the second
     * generateConfig check below.
     */
    private val article = Article(
        JSONObject(
            """{"id": "9", "title": "Les prix de l'immobilier se stabilisent", "url": "https://www.news-site.example/article/9",
            "tags": [{"slug": "logement"}, {"slug": "prix"}], "cities": ["nice", "cannes"], "thematics": [{"slug": "immobilier"}]}""",
        ),
    )

    @Before
    fun load() {
        // AppTest has just set App.config to null, so it has to be loaded again here.
        loadConfig()
        config = App.config
    }

    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun unitIdFollowsTheLevelsOfTheConfig() {
        val dfp = config.dfpConfiguration
        // Phone list page under the "sport" thematic: app/thematic/sport. The next lines show the
        // other levels: a tablet uses app_tablette, and the unlisted "culture" falls back to
        // "rubrique". A home detail page maps to home_articles/article, and search maps to
        // divers/divers_home.
        assertEquals("/1234/lejournal/app/thematic/sport/BANNER", dfp.generateUnitId(AdSlotType.BANNER, AdSlotContext.LIST, "thematic", listOf("sport"), false))
        assertEquals("/1234/lejournal/app_tablette/thematic/rubrique/BANNER", dfp.generateUnitId(AdSlotType.BANNER, AdSlotContext.LIST, "thematic", listOf("culture"), true))
        assertEquals("/1234/lejournal/app/home_articles/article/PAVE", dfp.generateUnitId(AdSlotType.PAVE, AdSlotContext.DETAIL, "home", null, false))
        assertEquals("/1234/lejournal/app/divers/divers_home/BANNER", dfp.generateUnitId(AdSlotType.BANNER, AdSlotContext.LIST, "search", listOf("tram"), false))
    }

    @Test
    fun requestTargetingComesFromTheFilterThenTheArticle() {
        val dfp = config.dfpConfiguration
        // With no article, both filter values fill GrNM_rubrique and GrNM_tag, and the argument 2
        // becomes ban=2.
        assertEquals("/YOUR_NETWORK_CODE/lejournal/home", dfp.generateConfig(AdSlotType.BANNER, Config.DFPAdUnit.HOME, null, 2, "thematic", listOf("sport", "culture")).second)
        assertEquals(
            "{targeting_version=2, new_app=yes, pos=BANNER, version=android-3.12.4, is_subscriber=0, GrNM_rubrique=sport,culture, GrNM_tag=sport,culture, ban=2}",
            logs("DFP MAJ")[0],
        )
        // With an article, its own cities, tags and thematics replace the filter value "antibes",
        // and article_id=9 is added.
        dfp.generateConfig(AdSlotType.PAVE, Config.DFPAdUnit.ARTICLE, article, null, "city", listOf("antibes"))
        assertEquals(
            "{targeting_version=2, new_app=yes, pos=PAVE, version=android-3.12.4, is_subscriber=0, GrNM_locale=nice,cannes, GrNM_tag=logement,prix, article_id=9, GrNM_rubrique=immobilier}",
            logs("DFP MAJ")[2],
        )
        App.showInterticial(Robolectric.buildActivity(Activity::class.java).get())
        // The test has no ad server, so the interstitial only logs its unit and the reason it
        // stops.
        assertEquals("interstitial /YOUR_NETWORK_CODE/lejournal/interstitiel: no ad server", logs("Ads").last())
    }

    @Test
    fun teadsUsesTheSpecialPidForRealEstateArticles() {
        // The article under the thematic "immobilier" gets 2002; an article under "sport" gets the
        // default 1001.
        assertEquals(2002, config.teadsConfiguration.getPidForArticle(article))
        assertEquals(1001, config.teadsConfiguration.getPidForArticle(Article(JSONObject("""{"id": "5", "title": "Sport", "thematics": [{"slug": "sport"}]}"""))))
    }

    @Test
    fun lrrContentIsLoadedAndAFailureKeepsTheLastOne() {
        routes["pages/lrr.html"] = json("<p>Enchères</p>")
        var loaded = 0
        config.lrrConfiguration.loadContent(RuntimeEnvironment.getApplication()) { loaded++ }
        waitUntil { loaded == 1 }
        assertEquals("<p>Enchères</p>", App.lrrWebViewContent)
        // An empty 500 answer still calls the callback, but the previously loaded HTML is kept.
        routes["pages/lrr.html"] = json("", 500)
        config.lrrConfiguration.loadContent(RuntimeEnvironment.getApplication()) { loaded++ }
        waitUntil { loaded == 2 }
        assertEquals("<p>Enchères</p>", App.lrrWebViewContent)
        // A fresh LRRConfiguration calls back at once, with no wait, so the count is already 3 on
        // the next line.
        LRRConfiguration().loadContent(RuntimeEnvironment.getApplication()) { loaded++ }
        assertEquals(3, loaded)
    }

    @Test
    fun reportsSendTheirParametersAndTheTrackerGetsTheArticle() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Spaces in the action and label become underscores, for example "click lire plus tard"
        // becomes click_lire_plus_tard.
        AnalyticsReporter.reportAction(activity, "click_bouton", "click lire plus tard", "OA liste articles", 3)
        assertTrue(logs("Analytics").last().contains("action=click_lire_plus_tard"))
        assertTrue(logs("Analytics").last().contains("label=OA_liste_articles"))
        assertTrue(logs("Analytics").last().contains("value=3"))
        AnalyticsReporter.reportScreen(activity, AnalyticsReporter.ARTICLE, article)
        val hit = App.tracker.sentViews.last()
        assertEquals("ARTICLE", hit.name)
        // Only the article's id and title are attached to the screen view.
        assertEquals(mapOf("article_id" to "9", "article_title" to article.title), hit.customObjects)
    }
}
