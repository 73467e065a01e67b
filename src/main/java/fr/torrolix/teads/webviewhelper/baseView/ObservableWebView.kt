/*
 * A WebView that passes scroll offsets to one registered listener, but only while the bottom of
 * the scaled page content is still below the viewport; clean() drops the listener.
 */
package fr.torrolix.teads.webviewhelper.baseView

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import kotlin.math.floor

open class ObservableWebView : WebView {

    private var onScrollListener: OnScrollListener? = null

    constructor(context: Context) : super(context.applicationContext)

    constructor(context: Context, attrs: AttributeSet) : super(context.applicationContext, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context.applicationContext, attrs, defStyle)

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // contentHeight is in CSS pixels, so it is multiplied by the zoom scale to get view
        // pixels. For example, 1000 at scale 1.5 gives 1500, and with a measured height of 600 the
        // callbacks stop once scrollY reaches 900.
        val contentHeight = floor(this.contentHeight * this.scale).toInt()
        val measuredHeight = this.measuredHeight

        // Only notify while the bottom of the content has not been reached
        if (this.scrollY + measuredHeight < contentHeight) {
            onScrollListener?.onScroll(l, t)
        }
        // The base WebView handling runs on every scroll, whether or not the listener was called.
        super.onScrollChanged(l, t, oldl, oldt)
    }

    fun setOnScrollListener(onScrollListener: OnScrollListener) {
        this.onScrollListener = onScrollListener
    }

    interface OnScrollListener {
        fun onScroll(l: Int, t: Int)
    }

    fun clean() {
        onScrollListener = null
    }
}
