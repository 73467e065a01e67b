/*
 * Null-tolerant readers over org.json. Each getter first asks controlItem, which is false for a
 * null object, an absent key or a JSON null. The list helpers map the indices from 0 up to the
 * array's length.
 */
package fr.torrolix.helpers

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the news API's JSON: a missing or null key gives the type's default.
 */
object JSONHelper {
    fun controlItem(json: JSONObject?, key: String) = json != null && json.has(key) && !json.isNull(key)

    fun getBoolean(json: JSONObject?, key: String) = controlItem(json, key) && json!!.getBoolean(key)

    fun getInt(json: JSONObject?, key: String) = if (controlItem(json, key)) json!!.getInt(key) else 0

    fun getString(json: JSONObject?, key: String): String = if (controlItem(json, key)) json!!.getString(key) else ""

    /**
     * A null array gives the empty range 0 until 0, so the lambda never runs and the !! is never
     * reached. Each element must be an object, or getJSONObject throws.
     */
    fun <T> objects(array: JSONArray?, item: (JSONObject) -> T): List<T> = (0 until (array?.length() ?: 0)).map { item(array!!.getJSONObject(it)) }

    fun strings(array: JSONArray?): List<String> = (0 until (array?.length() ?: 0)).map { array!!.getString(it) }
}
