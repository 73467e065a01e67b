/*
 * startJournalPlayer puts the edition and the date into the intent as Serializable extras.
 * onCreate reads them back and titles the screen with the edition's display name. It then writes
 * the date in the shared display format, loads the cover from the URL the newspaper configuration
 * builds for that date and edition, and reports the screen view.
 */
package fr.torrolix.journal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import fr.torrolix.R
import fr.torrolix.beans.App
import fr.torrolix.beans.config.NewspaperConfiguration
import fr.torrolix.beans.newspaper.NewsPaper
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.AnalyticsReporter
import java.util.Date

/**
 * An edition of the paper on a date: its name, its date and its cover page.
 */
class JournalPlayerActivity : NMActivity() {

    companion object {
        @JvmStatic
        fun startJournalPlayer(c: Context, edition: NewsPaper, date: Date) {
            c.startActivity(Intent(c, JournalPlayerActivity::class.java).putExtra("edition", edition).putExtra("date", date))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are required. Without them these casts throw while the activity is being
        // created.
        val edition = intent.getSerializableExtra("edition") as NewsPaper
        val date = intent.getSerializableExtra("date") as Date
        setSimpleContent(edition.display)
        findViewById<TextView>(R.id.tvText).text = NewspaperConfiguration.DisplayDateSDF.format(date)
        val iv = findViewById<ImageView>(R.id.iv)
        // Made visible before Glide fills it. The load is asynchronous, so the image appears some
        // time after onCreate returns.
        iv.visibility = View.VISIBLE
        Glide.with(this).load(App.getConfig(this).newspaperConfiguration.coverUrl(date, edition)).into(iv)
        AnalyticsReporter.reportScreen(this, AnalyticsReporter.NEWSPAPERPLAYER, null)
    }
}
