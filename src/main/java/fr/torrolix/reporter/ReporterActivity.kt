/*
 * Shows a fixed title and text in the shared simple layout and reports the screen view. It reads
 * no extras, so startReporter only needs the calling activity.
 */
package fr.torrolix.reporter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import fr.torrolix.R
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.AnalyticsReporter

class ReporterActivity : NMActivity() {

    companion object {
        fun startReporter(c: Activity) {
            c.startActivity(Intent(c, ReporterActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSimpleContent(getString(R.string.reporter_title))
        findViewById<TextView>(R.id.tvText).setText(R.string.reporter_text)
        AnalyticsReporter.reportScreen(this, AnalyticsReporter.MOBILEREPORTER, null)
    }
}
