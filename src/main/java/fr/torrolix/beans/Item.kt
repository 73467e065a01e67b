/*
 * A serializable slug, display name and image URL. slug is required: getString throws a
 * JSONException when it is absent, while name and image_url are read through JSONHelper.
 */
package fr.torrolix.beans

import fr.torrolix.helpers.JSONHelper
import org.json.JSONObject
import java.io.Serializable

/**
 * A thematic, or an article's tag.
 */
data class Item(val slug: String, val name: String, val imageUrl: String) : Serializable {
    constructor(json: JSONObject) : this(json.getString("slug"), JSONHelper.getString(json, "name"), JSONHelper.getString(json, "image_url"))
}
