/*
 * Holds Teads player ids and tag read from JSON and picks which id an article should use.
 */
package fr.torrolix.beans.config.ads

import fr.torrolix.beans.articles.Article
import fr.torrolix.helpers.JSONHelper
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class TeadsConfiguration() : Serializable {
    /**
     * A JSONException stops the reads, leaving that field and the later ones at their defaults.
     */
    constructor(json: JSONObject?) : this() {
        try {
            enabled = JSONHelper.getBoolean(json, "enabled")
            pid = JSONHelper.getInt(json, "android")
            customPid = JSONHelper.getInt(json, "android_special")
            tagId = JSONHelper.getString(json, "tag_id")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JvmField
    var enabled = false
    @JvmField
    var pid : Int = 0
    var customPid  : Int = 0
    @JvmField
    var tagId : String? = null


    /**
     * Example: customPid 42 and a thematic slug immobilier give 42; any other article, or
     * customPid 0, gives pid.
     */
    fun getPidForArticle(article: Article): Int {
        if (customPid != 0) {
            val thematics = article.thematics.map { pThematic -> pThematic.slug }
            if (thematics.contains("immobilier")) {
                return customPid
            }
        }
        return pid
    }

}
