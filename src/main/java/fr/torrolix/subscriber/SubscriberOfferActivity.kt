/*
 * Hosts a SubscriberPanelFragment in fl_content for the edition held in App.activeEdition and acts
 * as that panel's SubscriberArticleListener. setEdition writes the shared App.activeEdition first,
 * then sets the title and swaps in a new panel, so the panel and onArticleSelected both read the
 * edition just chosen. On each resume the current panel is marked visible again, so it refreshes
 * after the user returns from an article.
 */
package fr.torrolix.subscriber

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import fr.torrolix.R
import fr.torrolix.articleDetail.ArticleDetailActivity
import fr.torrolix.beans.App
import fr.torrolix.beans.subscribers.SubscriberEdition
import fr.torrolix.elements.NMActivity

/**
 * The panel of App.activeEdition. A circle opens its article; "next" moves to the next edition.
 */
class SubscriberOfferActivity : NMActivity(), SubscriberArticleListener {

    companion object {
        fun startSubscriberOffer(c: Activity) {
            c.startActivity(Intent(c, SubscriberOfferActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSimpleContent(null)
        // The shared layout's body text is hidden; on this screen the panel is the content.
        findViewById<View>(R.id.tvText).visibility = View.GONE
        setEdition(App.activeEdition)
    }

    override fun onResume() {
        super.onResume()
        showPanel()
    }

    /**
     * The panel refreshes its read marks when it is told it shows, once its view exists.
     */
    private fun showPanel() {
        // If there is no fragment yet, or its view has not been created, the chain stops at null
        // and nothing changes.
        supportFragmentManager.findFragmentById(R.id.fl_content)?.takeIf { it.view != null }?.userVisibleHint = true
    }

    override fun setEdition(edition: SubscriberEdition) {
        App.activeEdition = edition
        findViewById<TextView>(R.id.tvTitle).text = edition.label
        // commitNow performs the replace before returning, so the showPanel call that follows
        // finds the new fragment, not the old one. If its view is not built yet, the call in
        // onResume handles it.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, SubscriberPanelFragment()).commitNow()
        showPanel()
    }

    override fun onArticleSelected(index: Int) {
        // index must be a valid position in App.activeEdition.articles, which setEdition keeps in
        // step with the panel on screen.
        ArticleDetailActivity.startArticleArticity(this, App.activeEdition.articles[index], "OA", arrayListOf(App.activeEdition.label))
    }
}
