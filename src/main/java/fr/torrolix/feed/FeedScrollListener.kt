/*
 * Implemented by a host activity to receive the feed's vertical scroll deltas in pixels.
 * FeedFragment only calls it with non-zero values.
 */
package fr.torrolix.feed

interface FeedScrollListener {
    fun onScroll(dy: Int)
}
