/*
 * Tests the FAQ, a plain web page and the views that report scrolls, moves and sizes. The FAQ test
 * walks through the NavHostFragment's currently shown child fragment, first its list, then the
 * WebView of an answer, and checks that the back and close icons swap as it navigates. The web
 * page test reads the title view and the URL loaded into the WebView. The last test builds
 * ObservableWebView and ObservableWrapperView without an activity and records what their listeners
 * receive.
 */
package fr.torrolix

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import fr.torrolix.articleDetail.WebViewActivity
import fr.torrolix.faq.FaqActivity
import fr.torrolix.teads.webviewhelper.baseView.ObservableWebView
import fr.torrolix.teads.webviewhelper.baseView.ObservableWrapperView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PagesTest : AppTest() {

    @Test
    fun faqListOpensAnAnswerAndBackReturnsToTheList() {
        loadConfig()
        val faq = launch(FaqActivity::class.java)
        val host = faq.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The shown child fragment's root view is the list itself; three questions are expected.
        val list = host.childFragmentManager.primaryNavigationFragment!!.requireView() as ListView
        assertEquals(3, list.adapter.count)
        // Position 1 is the second question, whose answer the next assertions read.
        list.performItemClick(null, 1, 1)
        // The answer fragment replaces the list through navigation, so the test polls until the
        // shown root view is a WebView.
        waitUntil { host.childFragmentManager.primaryNavigationFragment?.view is WebView }
        // The answer HTML goes in through loadDataWithBaseURL; it must hold both the question and
        // bold markup.
        val answer = shadowOf(host.childFragmentManager.primaryNavigationFragment!!.requireView() as WebView).lastLoadDataWithBaseURL.data
        assertTrue(answer.contains("Comment lire le journal du jour ?") && answer.contains("<b>Journal</b>"))
        // On an answer back shows and close is INVISIBLE; back returns to faqList, where close
        // shows again and finishes the activity.
        assertEquals(View.VISIBLE, faq.ivBack.visibility)
        assertEquals(View.INVISIBLE, faq.ivClose.visibility)
        faq.ivBack.performClick()
        waitUntil { faq.navController.currentDestination?.id == R.id.faqList }
        assertEquals(View.VISIBLE, faq.ivClose.visibility)
        faq.ivClose.performClick()
        assertTrue(faq.isFinishing)
    }

    @Test
    fun aWebPageShowsItsUrlUnderItsTitle() {
        val page = launch(WebViewActivity::class.java, Intent().putExtra("url", base + "pages/cgv.html").putExtra("title", "Conditions générales de vente"))
        assertEquals("Conditions générales de vente", page.findViewById<TextView>(R.id.tvTitle).text.toString())
        // lastLoadedUrl is the URL the activity passed to loadUrl, taken from the "url" extra.
        assertEquals(base + "pages/cgv.html", shadowOf(page.wv).lastLoadedUrl)
    }

    @Test
    fun observableViewsReportScrollsMovesAndSizes() {
        val c = RuntimeEnvironment.getApplication()
        val scrolls = ArrayList<Int>()
        // Fixed content height and scale stand in for a loaded page, so which scrolls get reported
        // depends only on these numbers and the measured size.
        val web = object : ObservableWebView(c) {
            override fun getContentHeight() = 1000

            // getScale is deprecated in WebView, so the override carries @Deprecated to match.
            @Deprecated("WebView API") override fun getScale() = 1.5f
        }
        web.setOnScrollListener(object : ObservableWebView.OnScrollListener {
            override fun onScroll(l: Int, t: Int) {
                scrolls.add(t)
            }
        })
        // Exact 100 by 500 specs give the detached view a size before it is scrolled.
        web.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        web.scrollTo(0, 900)
        web.scrollTo(0, 1100)
        // Only the scroll to 900 reaches the listener; the one to 1100 is not reported.
        assertEquals(listOf(900), scrolls)

        val moves = ArrayList<Int>()
        val wrapper = ObservableWrapperView(c, FrameLayout(c))
        wrapper.setListener(object : ObservableWrapperView.Listener {
            override fun onActionMove(moveX: Int, moveY: Int) {
                moves.add(moveY)
            }

            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                moves.add(-w)
            }
        })
        // A down at y 300.7 followed by a move at y 250 is expected to give a whole move of 50.
        wrapper.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 300.7f, 0))
        wrapper.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0f, 250f, 0))
        // Laying the wrapper out at 320 by 200 fires onSizeChanged with width 320, which the
        // listener records negated so it can share the list with the moves.
        wrapper.layout(0, 0, 320, 200)
        assertEquals(listOf(50, -320), moves)
    }
}
