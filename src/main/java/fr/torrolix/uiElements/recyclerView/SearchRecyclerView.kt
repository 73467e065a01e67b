/*
 * A frame holding one full-size RecyclerView, exposed as rv so callers can set its adapter and
 * layout. showRV makes that list visible.
 */
package fr.torrolix.uiElements.recyclerView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the drawer's list.
 */
class SearchRecyclerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val rv = RecyclerView(context)

    init {
        addView(rv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showRV() {
        rv.visibility = View.VISIBLE
    }
}
