package fr.torrolix.beans.subscribers

import android.content.Context
import fr.torrolix.beans.articles.Article
import fr.torrolix.helpers.JSONHelper
import org.json.JSONObject
import java.util.Date

/**
 * A subscriber edition: its articles, and when the next one comes out (next_date, in ms).
 */
class SubscriberEdition(json: JSONObject) {
    @JvmField val label: String = json.getString("label")
    @JvmField val nextDate = Date(json.getLong("next_date"))
    @JvmField val articles = JSONHelper.objects(json.getJSONArray("articles")) { Article(it) }
    var next: SubscriberEdition? = null

    fun countRead(c: Context) = articles.count { it.isRead(c) }

    fun allRead(c: Context) = countRead(c) == articles.size
}
