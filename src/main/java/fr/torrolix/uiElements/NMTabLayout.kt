/*
 * attachViewPager rebuilds one equal-width tab per adapter page, registers this layout as a page
 * listener on the pager, and dims every tab except the current one. Disabled positions live in a
 * set that the click handlers read at tap time, so addDisabledTab takes effect whether it is
 * called before or after attaching.
 */
package fr.torrolix.uiElements

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * One tab per page title of a ViewPager. A tap on a disabled tab goes to the listener instead of
 * selecting its page.
 */
class NMTabLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), ViewPager.OnPageChangeListener {

    interface DisabledTabListener {
        fun onDisabledTabClicked(position: Int)
    }

    private val disabledTabs = HashSet<Int>()
    private var disabledTabListener: DisabledTabListener? = null

    fun attachViewPager(vp: ViewPager) {
        removeAllViews()
        // The pager must already have its adapter here, or the !! throws. Later changes to the
        // page count show up only when this method is called again.
        for (i in 0 until vp.adapter!!.count) {
            val tab = TextView(context)
            tab.text = vp.adapter!!.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.setTextColor(Color.WHITE)
            tab.setOnClickListener {
                if (i in disabledTabs) disabledTabListener?.onDisabledTabClicked(i) else vp.currentItem = i
            }
            addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        vp.addOnPageChangeListener(this)
        // Called directly once so the dimming matches the starting page, because the pager only
        // reports later page changes.
        onPageSelected(vp.currentItem)
    }

    fun addDisabledTab(position: Int) {
        disabledTabs.add(position)
    }

    fun setDisabledTabListener(listener: DisabledTabListener) {
        disabledTabListener = listener
    }

    override fun onPageSelected(position: Int) {
        // Example: with three tabs and position 1, the alphas become 0.6, 1 and 0.6.
        for (i in 0 until childCount) getChildAt(i).alpha = if (i == position) 1f else 0.6f
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
