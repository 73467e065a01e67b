/*
 * Parses the whole configuration in its constructor. Required sections use getString, getJSONArray
 * or getJSONObject, so a missing one throws a JSONException and no Config is built, which
 * SplashActivity catches. The optional ar, faq and teads sections use opt accessors and receive
 * null when absent. The enums name the ad slot types, units and contexts used when building ad
 * requests.
 */
package fr.torrolix.beans.config

import fr.torrolix.beans.Item
import fr.torrolix.beans.config.ads.DFPConfiguration
import fr.torrolix.beans.config.ads.LRRConfiguration
import fr.torrolix.beans.config.ads.TeadsConfiguration
import fr.torrolix.beans.faq.Question
import fr.torrolix.helpers.JSONHelper
import org.json.JSONObject

/**
 * The app configuration served by the news API.
 */
class Config(json: JSONObject) {

    enum class AdSlotType { BANNER, PAVE, INTERSTITIAL }

    enum class DFPAdUnit(private val path: String) {
        HOME("/home"),
        ARTICLE("/article"),
        INTERSTITIAL("/interstitiel");

        /**
         * Returns the path, so string concatenation of INTERSTITIAL yields "/interstitiel".
         */
        override fun toString() = path
    }

    enum class AdSlotContext { HOME, LIST, DETAIL }

    /**
     * json is null when the configuration has no "ar" object.
     */
    class ArConfig(json: JSONObject?) {
        val enabled = JSONHelper.getBoolean(json, "enabled")
        val title = JSONHelper.getString(json, "title")
    }

    class Links(json: JSONObject) {
        val misc = JSONHelper.objects(json.getJSONArray("misc")) { ExternalLink(it) }

        /**
         * first throws NoSuchElementException when no link has that slug.
         */
        fun linkForSlug(slug: String) = misc.first { it.slug == slug }
    }

    val appID: String = json.getString("app_id")
    val thematics = JSONHelper.objects(json.getJSONArray("thematics")) { Item(it) }
    val cities = JSONHelper.objects(json.getJSONArray("cities")) { City(it) }
    val links = Links(json.getJSONObject("links"))
    val cgvUrl: String = json.getString("cgv_url")
    val cguUrl: String = json.getString("cgu_url")
    val arConfig = ArConfig(json.optJSONObject("ar"))
    val contactServices = JSONHelper.objects(json.getJSONArray("contact_services")) { ContactService(it) }
    @JvmField val newspaperConfiguration = NewspaperConfiguration(json.getJSONObject("newspaper"))
    val questions = JSONHelper.objects(json.optJSONArray("faq")) { Question(it) }
    val dfpConfiguration = DFPConfiguration(json.getJSONObject("dfp"))
    val teadsConfiguration = TeadsConfiguration(json.optJSONObject("teads"))
    val lrrConfiguration = LRRConfiguration(json.getJSONObject("lrr"))
}
