/*
 * A frame holding one centred ProgressBar that fades itself in or out over 200 ms, or switches at
 * once when animated is false.
 */
package fr.torrolix.uiElements

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A spinner over what is loading.
 */
class LoadingItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun showLoading(animated: Boolean) {
        // Cancelling first stops a running fade-out, whose end action would otherwise set the view
        // back to GONE just after it was shown.
        animate().cancel()
        visibility = View.VISIBLE
        alpha = if (animated) 0f else 1f
        if (animated) animate().alpha(1f).setDuration(200).start()
    }

    fun hideLoading(animated: Boolean) {
        if (animated) {
            animate().alpha(0f).setDuration(200).withEndAction { visibility = View.GONE }.start()
        } else {
            visibility = View.GONE
        }
    }
}
