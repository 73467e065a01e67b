/*
 * Parses one article from the API JSON. id and title are required through getString, while the
 * other fields go through JSONHelper, and tags and thematics become Items. It is Serializable so
 * it can travel in intents. Its read state lives in StorageHelper under its id, not in the object.
 */
package fr.torrolix.beans.articles

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import fr.torrolix.beans.Item
import fr.torrolix.helpers.JSONHelper
import fr.torrolix.helpers.StorageHelper
import org.json.JSONObject
import java.io.Serializable

class Article(json: JSONObject) : Serializable {
    val id: String = json.getString("id")
    val title: String = json.getString("title")
    val url: String = JSONHelper.getString(json, "url")
    val text: String = JSONHelper.getString(json, "text")
    val imageUrl: String = JSONHelper.getString(json, "image_url")
    /**
     * optJSONArray yields null when "tags" is absent. JSONHelper.objects receives that null.
     */
    val tags = JSONHelper.objects(json.optJSONArray("tags")) { Item(it) }
    val cities = JSONHelper.strings(json.optJSONArray("cities"))
    val thematics = JSONHelper.objects(json.optJSONArray("thematics")) { Item(it) }

    fun setMainImage(c: Context, iv: ImageView) {
        Glide.with(c).load(imageUrl).into(iv)
    }

    /**
     * Storage is queried on each call, so a copy deserialized from an intent sees the same state
     * as the original.
     */
    fun isRead(c: Context) = StorageHelper.with(c).isArticleRead(id)
}
