/*
 * Runs a search when the query is submitted from the keyboard. Text changes are left to
 * SearchView's default handling.
 */
package fr.torrolix

import androidx.appcompat.widget.SearchView

internal class SearchQueryListener(private val activity: MainActivity) : SearchView.OnQueryTextListener {
    override fun onQueryTextSubmit(query: String): Boolean {
        activity.searchArticles(query)
        // Returning true marks the submit as handled.
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean = false
}
