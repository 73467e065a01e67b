package fr.torrolix.beans.newspaper

import fr.torrolix.helpers.JSONHelper
import org.json.JSONObject
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * An edition of the paper that a subscriber reads, with the dates it can be read for (oldest
 * first).
 */
data class NewsPaper(@JvmField val code: String, @JvmField val display: String, val dates: List<Date>) : Serializable {
    constructor(json: JSONObject) : this(
        json.getString("code"),
        json.getString("display"),
        JSONHelper.strings(json.optJSONArray("dates")).map { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(it)!! },
    )
}
