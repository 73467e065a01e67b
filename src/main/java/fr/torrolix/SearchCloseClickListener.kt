/*
 * Close button for search. It calls MainActivity.hideSearching and runs no search.
 */
package fr.torrolix

import android.view.View
import android.view.View.OnClickListener

internal class SearchCloseClickListener(private val activity: MainActivity) : OnClickListener {
    override fun onClick(v: View) {
        activity.hideSearching()
    }
}
