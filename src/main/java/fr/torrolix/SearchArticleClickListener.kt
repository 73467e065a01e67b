/*
 * Opens the detail screen for a tapped search result. It passes the article with a "default" label
 * and a one-entry "default" list.
 */
package fr.torrolix

import android.view.View
import android.view.View.OnClickListener
import fr.torrolix.articleDetail.ArticleDetailActivity
import fr.torrolix.beans.articles.Article

internal class SearchArticleClickListener(private val activity: MainActivity, private val article: Article) : OnClickListener {
    override fun onClick(v: View) {
        ArticleDetailActivity.startArticleArticity(activity, article, "default", arrayListOf("default"))
    }
}
