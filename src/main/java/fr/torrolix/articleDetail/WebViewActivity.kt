/*
 * Shows a web page full screen under a title bar. start() puts the url and title into the intent
 * extras, and the lazy properties read them back in onCreate. Matching slide animations run on
 * entry and on exit.
 */
package fr.torrolix.articleDetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import fr.torrolix.R
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.bindView

class WebViewActivity : NMActivity() {

    /**
     * This is read on first access, and it throws if the activity was launched without a "url"
     * extra, so start() is the expected way to open this screen.
     */
    val url by lazy {
        intent.extras!!.getString("url")!!
    }

    val pageTitle by lazy {
        intent.extras!!.getString("title")!!
    }

    val wv by bindView<WebView>(R.id.wv)

    companion object {
        fun start(c: Activity, url: String, title: String) {
            c.startActivity(Intent(c, WebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
            })
            c.overridePendingTransition(R.anim.bottom_in, R.anim.top_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        findViewById<TextView>(R.id.tvTitle).text = pageTitle
        // The close icon calls onBackPressed, so the exit animation runs just as it does with the
        // system back button.
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { onBackPressed() }

        wv.loadUrl(url)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This must come after super.onBackPressed(), which finishes the activity; it reverses the
        // bottom_in/top_out pair used in start().
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out)
    }
}
