/*
 * Reuses FeedFragment whole and only overrides columns. Its own getInstance is needed so the
 * created instance is this subclass.
 */
package fr.torrolix.feed

import androidx.core.os.bundleOf

/**
 * The feed in two columns, for tablets.
 */
class FeedTabletFragment : FeedFragment() {
    override val columns = 2

    companion object {
        @JvmStatic
        fun getInstance(filter: String, values: ArrayList<String>) = FeedTabletFragment().apply { arguments = bundleOf("filter" to filter, "values" to values) }
    }
}
