/*
 * Reuses the simple layout, with the second entry of the tabs string array as title and a fixed
 * text as body. The array needs at least two entries or onCreate throws. This screen reads no
 * extras and reports no screen view.
 */
package fr.torrolix.subscriber

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import fr.torrolix.R
import fr.torrolix.elements.NMActivity

/**
 * Shown to a subscriber while no subscriber edition can be read.
 */
class SubscriberSummaryActivity : NMActivity() {

    companion object {
        fun startSubscriberSummary(c: Activity) {
            c.startActivity(Intent(c, SubscriberSummaryActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSimpleContent(resources.getStringArray(R.array.tabs)[1])
        findViewById<TextView>(R.id.tvText).setText(R.string.subscriber_summary_text)
    }
}
