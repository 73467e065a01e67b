/*
 * A city from the configuration. Unlike Item, both slug and name are required, and getString
 * throws a JSONException when either is missing.
 */
package fr.torrolix.beans.config

import fr.torrolix.helpers.JSONHelper
import org.json.JSONObject

data class City(val slug: String, val name: String, val imageUrl: String) {
    constructor(json: JSONObject) : this(json.getString("slug"), json.getString("name"), JSONHelper.getString(json, "image_url"))
}
