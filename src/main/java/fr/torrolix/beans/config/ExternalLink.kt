/*
 * A link from the configuration. slug comes from optString, which gives an empty string rather
 * than null when the key is absent.
 */
package fr.torrolix.beans.config

import org.json.JSONObject

data class ExternalLink(val label: String, val href: String, val slug: String?) {
    constructor(json: JSONObject) : this(json.getString("label"), json.getString("href"), json.optString("slug"))
}
