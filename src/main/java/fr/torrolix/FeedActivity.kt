/*
 * Shows one filtered article feed. startFeed packs a filter, its values, a title and an optional
 * header image URL into intent extras, and onCreate reads them back to fill the simple header,
 * load the image and attach a feed fragment. The filter and values pass unchanged into the
 * fragment's arguments, and the fragment builds its request from them. The same filter picks the
 * analytics screen name.
 */
package fr.torrolix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import fr.torrolix.elements.NMActivity
import fr.torrolix.feed.FeedFragment
import fr.torrolix.feed.FeedTabletFragment
import fr.torrolix.helpers.AnalyticsReporter
import fr.torrolix.helpers.Helper

/**
 * The articles of one feed (a thematic, a city or a search), under its title and header image.
 */
class FeedActivity : NMActivity() {

    companion object {
        fun startFeed(c: Context, filter: String, values: ArrayList<String>, title: String, animated: Boolean, imageUrl: String) {
            val intent = Intent(c, FeedActivity::class.java)
            intent.putExtra("filter", filter)
            intent.putStringArrayListExtra("values", values)
            intent.putExtra("title", title)
            intent.putExtra("imageUrl", imageUrl)
            c.startActivity(intent)
            // This must follow startActivity to apply to this launch. Only an NMActivity context
            // overrides the transition; any other context keeps the default animation.
            if (animated && c is NMActivity) c.overridePendingTransition(R.anim.bottom_in, R.anim.top_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSimpleContent(intent.getStringExtra("title"))
        // The !! makes a launch without these extras crash here. startFeed always sets both.
        val filter = intent.getStringExtra("filter")!!
        val values = intent.getStringArrayListExtra("values")!!
        // A feed does not use the simple layout's text area, so it is hidden.
        findViewById<View>(R.id.tvText).visibility = View.GONE
        val imageUrl = intent.getStringExtra("imageUrl")
        // startFeed may pass an empty URL. In that case the image view keeps its layout
        // visibility.
        if (!imageUrl.isNullOrEmpty()) {
            val iv = findViewById<ImageView>(R.id.iv)
            iv.visibility = View.VISIBLE
            Glide.with(this).load(imageUrl).into(iv)
        }
        // After a recreation, the fragment manager restores the earlier fragment, so adding
        // another would stack a second feed.
        if (savedInstanceState == null) {
            val feed = if (Helper.isTablet(this)) FeedTabletFragment.getInstance(filter, values) else FeedFragment.getInstance(filter, values)
            supportFragmentManager.beginTransaction().add(R.id.fl_content, feed).commit()
        }
        // Known filters map to analytics constants. Any other filter, such as a search, is
        // reported under its own string.
        val screen = when (filter) {
            "thematic" -> AnalyticsReporter.THEMATIC
            "city" -> AnalyticsReporter.CITY
            else -> filter
        }
        AnalyticsReporter.reportScreen(this, screen, null)
    }
}
