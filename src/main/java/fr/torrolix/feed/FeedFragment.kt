/*
 * Loads and lists one feed. getInstance stores the filter and values as arguments, onViewCreated
 * requests feed with both as query parameters, and FeedAdapter binds the parsed articles. A
 * centred message over the list shows an empty feed or a failure. A host activity that implements
 * FeedScrollListener gets top padding for the app bar and non-zero scroll deltas. Subclasses
 * change only the number of columns.
 */
package fr.torrolix.feed

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.torrolix.R
import fr.torrolix.articleDetail.ArticleDetailActivity
import fr.torrolix.beans.articles.Article
import fr.torrolix.helpers.Helper
import fr.torrolix.helpers.JSONHelper
import fr.torrolix.helpers.UrlHelper
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The articles of a feed from the news API. In a FeedScrollListener activity, the list starts
 * under the app bar and reports its scrolls.
 */
open class FeedFragment : Fragment() {

    companion object {
        @JvmStatic
        fun getInstance(filter: String, values: ArrayList<String>) = FeedFragment().apply { arguments = bundleOf("filter" to filter, "values" to values) }
    }

    /**
     * Read in onCreateView when the grid is built. FeedTabletFragment overrides it with 2.
     */
    protected open val columns = 1
    private lateinit var rv: RecyclerView
    private lateinit var tvMessage: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rv = RecyclerView(requireContext())
        rv.layoutManager = GridLayoutManager(context, columns)
        // With clipping off, items scroll up into the top padding instead of being cut at its
        // edge.
        rv.clipToPadding = false
        val host = activity
        if (host is FeedScrollListener) {
            // The padding equals two action bar heights, the toolbar plus the tabs, so the first
            // item starts below the app bar.
            rv.setPadding(0, Helper.getAppBarHeigh(host).toInt(), 0, 0)
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // RecyclerView also reports (0, 0) after each layout pass: only real scrolls move the app bar.
                    if (dy != 0) host.onScroll(dy)
                }
            })
        }
        tvMessage = TextView(requireContext())
        tvMessage.gravity = Gravity.CENTER
        tvMessage.visibility = View.GONE
        val root = FrameLayout(requireContext())
        root.addView(rv)
        // Added after the list, so the message draws above it.
        root.addView(tvMessage, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val filter = requireArguments().getString("filter")!!
        val values = requireArguments().getStringArrayList("values")!!
        // The values are joined with commas and sent as one parameter. For example, ["paris",
        // "lyon"] becomes values=paris%2Clyon.
        val path = "feed?filter=" + Uri.encode(filter) + "&values=" + Uri.encode(values.joinToString(","))
        UrlHelper.with(requireContext()).getJSON(path, object : UrlHelper.UrlHelperListener {
            override fun onSuccess(json: JSONObject) {
                // The answer can arrive after the fragment is removed. Returning then avoids
                // touching views or requireActivity.
                if (!isAdded) return
                try {
                    val articles = JSONHelper.objects(json.getJSONArray("articles")) { Article(it) }
                    rv.adapter = FeedAdapter(articles, filter, values)
                    // null hides the message when there are articles.
                    showMessage(if (articles.isEmpty()) R.string.feed_empty else null)
                } catch (e: JSONException) {
                    showMessage(R.string.feed_error)
                }
            }

            override fun onFailure(code: Int, message: String?, e: IOException?) {
                if (isAdded) showMessage(R.string.feed_error)
            }
        })
    }

    private fun showMessage(res: Int?) {
        tvMessage.visibility = if (res == null) View.GONE else View.VISIBLE
        if (res != null) tvMessage.setText(res)
    }

    /**
     * Needs onCreateView to have run first. Before that, rv is uninitialized and this throws.
     */
    fun scrollToTop() {
        rv.smoothScrollToPosition(0)
    }

    private inner class FeedAdapter(val articles: List<Article>, val filter: String, val values: ArrayList<String>) : RecyclerView.Adapter<FeedAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val a = articles[position]
            a.setMainImage(requireActivity(), holder.iv)
            holder.tv.text = a.title
            // The feed's filter goes along as the article's source and the values as its tags.
            holder.itemView.setOnClickListener { ArticleDetailActivity.startArticleArticity(requireActivity(), a, filter, values) }
        }

        override fun getItemCount() = articles.size

        inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
            val iv: ImageView = v.findViewById(R.id.iv_item_search)
            val tv: TextView = v.findViewById(R.id.tv_item_search)
        }
    }
}
