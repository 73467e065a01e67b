/*
 * Shows one article, passed whole as a Serializable extra. The header image comes first, then the
 * bold title and the text in a single scrolling text view. Opening the screen stores the article's
 * id as read, which Article.isRead later reports.
 */
package fr.torrolix.articleDetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fr.torrolix.R
import fr.torrolix.beans.articles.Article
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.AnalyticsReporter
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.uiElements.span

/**
 * An article: its image, title and text. Opening it marks it read.
 */
class ArticleDetailActivity : NMActivity() {

    companion object {
        /**
         * Article is Serializable, so the whole object travels in the intent. Source and tags go
         * along as extras.
         */
        fun startArticleArticity(c: Context, article: Article, source: String, tags: ArrayList<String>) {
            val intent = Intent(c, ArticleDetailActivity::class.java)
            intent.putExtra("article", article)
            intent.putExtra("source", source)
            intent.putStringArrayListExtra("tags", tags)
            c.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null title leaves the header title empty.
        setSimpleContent(null)
        // The cast fails if the activity starts without an "article" extra. startArticleArticity
        // always adds one.
        val article = intent.getSerializableExtra("article") as Article
        val iv = findViewById<ImageView>(R.id.iv)
        iv.visibility = View.VISIBLE
        article.setMainImage(this, iv)
        val tvText = findViewById<TextView>(R.id.tvText)
        // Title and body share one text view, so the whole article scrolls as one block.
        tvText.text = span {
            bold { +article.title }
            +"\n\n"
            +article.text
        }.build()
        tvText.movementMethod = ScrollingMovementMethod()
        // Read state is keyed by id. Any other Article instance with the same id therefore also
        // reports read.
        StorageHelper.with(this).setArticleRead(article.id)
        AnalyticsReporter.reportScreen(this, AnalyticsReporter.ARTICLE, article)
    }
}
