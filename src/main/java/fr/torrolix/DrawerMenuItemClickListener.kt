/*
 * When a drawer menu item is tapped, opens the thematic feed for it, reports the tap to analytics
 * and then closes the drawer.
 */
package fr.torrolix

import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import fr.torrolix.beans.Item
import fr.torrolix.helpers.AnalyticsReporter

internal class DrawerMenuItemClickListener(private val item: Item, private val activity: MainActivity) : OnClickListener {
    override fun onClick(v: View) {
        // The feed receives the item's slug as a single-element list, along with the item's name
        // and its image URL.
        FeedActivity.startFeed(activity, "thematic", arrayListOf(item.slug), item.name, false, item.imageUrl)
        AnalyticsReporter.reportAction(activity, AnalyticsReporter.TAPTAG, "menu", item.slug)
        // Closes the drawer panel anchored at the START edge.
        activity.drawer.closeDrawer(Gravity.START)
    }
}
