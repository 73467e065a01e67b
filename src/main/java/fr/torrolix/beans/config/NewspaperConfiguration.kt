package fr.torrolix.beans.config

import fr.torrolix.beans.newspaper.NewsPaper
import org.json.JSONObject
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Where the paper's covers are: a URL pattern with {edition} and {date} (yyyy-MM-dd), and a
 * generic cover.
 */
class NewspaperConfiguration(json: JSONObject) {
    private val coverPattern = json.getString("cover_url")
    private val genericCover = json.getString("generic_cover")

    fun coverUrl(date: Date?, edition: NewsPaper?): String =
        if (date == null || edition == null) {
            genericCover
        } else {
            coverPattern.replace("{edition}", edition.code).replace("{date}", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date))
        }

    companion object {
        @JvmField
        val DisplayDateSDF: DateFormat = SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRANCE)
    }
}
