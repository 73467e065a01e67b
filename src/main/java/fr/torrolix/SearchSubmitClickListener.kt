/*
 * Search button: searches with the SearchView's current text, then hides the search UI.
 */
package fr.torrolix

import android.view.View
import android.view.View.OnClickListener

internal class SearchSubmitClickListener(private val activity: MainActivity) : OnClickListener {
    override fun onClick(v: View) {
        // The query is read before hideSearching runs, so the typed text is captured first.
        activity.searchArticles(activity.sv.query.toString())
        activity.hideSearching()
    }
}
