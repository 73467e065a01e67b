/*
 * Runs the app's home screen: a three-tab pager under a toolbar that collapses with feed
 * scrolling, a side drawer whose menu lists thematics, cities and information pages, a toolbar
 * search field that narrows to reveal a label beside it, and a journal edition picker overlay. On
 * first launch the app bar starts at a position passed in the intent and is animated into place.
 * Only when the menu button's intro animation ends is the first-launch flag cleared and any
 * article named by the "nid" extra opened. The city picker bar slides in on the first tab and out
 * on the others, and a flag lets only one slide run at a time. Login changes rebuild the drawer
 * menu through a subscription held until onDestroy, and subscriber access goes through a one-time
 * preferences dialog before the subscriber screens.
 */
package fr.torrolix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import fr.torrolix.articleDetail.ArticleDetailActivity
import fr.torrolix.articleDetail.WebViewActivity
import fr.torrolix.beans.App
import fr.torrolix.beans.Item
import fr.torrolix.beans.articles.Article
import fr.torrolix.beans.config.City
import fr.torrolix.beans.config.ExternalLink
import fr.torrolix.beans.newspaper.NewsPaper
import fr.torrolix.contact.ContactUsActivity
import fr.torrolix.elements.NMActivity
import fr.torrolix.faq.FaqActivity
import fr.torrolix.feed.FeedScrollListener
import fr.torrolix.helpers.AnalyticsReporter
import fr.torrolix.helpers.bindView
import fr.torrolix.helpers.Helper
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.helpers.UrlHelper
import fr.torrolix.iap.OfferIAPActivity
import fr.torrolix.journal.JournalEditionPickerFragment
import fr.torrolix.reporter.ReporterActivity
import fr.torrolix.subscriber.SubscriberOfferActivity
import fr.torrolix.subscriber.SubscriberSummaryActivity
import fr.torrolix.tabsFragments.EditionAbonnesFragment
import fr.torrolix.tabsFragments.JournalFragment
import fr.torrolix.tabsFragments.LiveFragment
import fr.torrolix.uiElements.NMTabLayout
import fr.torrolix.uiElements.animations.ResizeWidthAnimation
import fr.torrolix.uiElements.dialogs.NMDialog
import fr.torrolix.uiElements.recyclerView.SearchRecyclerView
import fr.torrolix.user.UserActivity
import fr.torrolix.user.UserLoginActivity

import io.didomi.sdk.Didomi
import io.didomi.sdk.exceptions.DidomiNotReadyException
import io.reactivex.functions.Consumer

import java.io.IOException
import java.util.LinkedList

import org.json.JSONException
import org.json.JSONObject

import rebus.permissionutils.PermissionManager

/**
 * The activity is its own listener for clicks, pager page changes, edition picks, feed scrolling
 * and taps on the disabled tab, so those widgets drive the overrides below rather than direct
 * calls.
 */
class MainActivity :
    NMActivity(),
    View.OnClickListener,
    ViewPager.OnPageChangeListener,
    JournalEditionPickerFragment.JournalEditionPickerLister,
    FeedScrollListener,
    NMTabLayout.DisabledTabListener {

    companion object {

        /**
         * Extra holding the y position, in pixels, where the app bar is placed before the
         * first-launch animation; a value of 0 or less leaves the layout where it is.
         */
        private const val ICON_POS_KEY = "iconPos"
        /**
         * Request code matched in onActivityResult; a RESULT_OK there leads to the preferences
         * dialog or the subscriber screens.
         */
        private const val SUBSCRIBER_REQUEST_CODE = 12

        /**
         * Opens the home screen with only the icon position, so no article is opened on start.
         */
        fun startMain(
            c: Context,
            iconPos: Float,
        ) {
            val intent = Intent(c, MainActivity::class.java)
            intent.putExtra(ICON_POS_KEY, iconPos)
            c.startActivity(intent)
        }

        /**
         * Same as the two-argument form but also stores id under "nid", which showArticle reads
         * and then removes, so the article opens once.
         */
        @JvmStatic
        fun startMain(
            c: Context,
            iconPos: Float,
            id: String?,
        ) {
            val intent = Intent(c, MainActivity::class.java)
            intent.putExtra(ICON_POS_KEY, iconPos)
            intent.putExtra("nid", id)
            c.startActivity(intent)
        }

        /**
         * Fragment tag used both to add the edition picker and to find it again for re-attaching
         * or detaching.
         */
        private const val EDITION_PICKER_TAG = "editionPicker"
    }

    /**
     * Set to true once an article from the "nid" extra has been opened.
     */
    @JvmField
    var showedArticle: Boolean = false
    /**
     * Kept from the pager adapter so a tap on the logo can scroll the live feed to the top; stays
     * null until the pager asks for a new fragment at position 0.
     */
    private var liveFragment: LiveFragment? = null
    /**
     * Measured only on first launch; it offsets the pager below the app bar and is the pager's
     * target y on API 21 and lower.
     */
    private var appBarHeight: Float = 0f
    lateinit var flCity: View
    lateinit var toolbar: Toolbar
    lateinit var appBarLayout: View
    val ivUser: ImageView by bindView(R.id.ivUser)
    /**
     * True while a city picker slide runs; animateCityPicker ignores calls while it is set.
     */
    private var cityPickerAnimating: Boolean = false
    lateinit var vMenu: View
    lateinit var drawer: DrawerLayout
    lateinit var tvSearch: TextView
    lateinit var sv: SearchView
    /**
     * Search field width saved when search opens, so hideSearching can restore it.
     */
    private var svWidth: Int = 0
    lateinit var tvUser: TextView
    /**
     * Becomes true only when the narrowing animation ends and false as soon as restoring starts;
     * onClick checks it to avoid restarting the open animation.
     */
    private var searching: Boolean = false
    private var arAnimating: Boolean = false
    lateinit var srv: SearchRecyclerView
    lateinit var vp: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Consent setup is wrapped so that any exception from the consent SDK is printed and the
        // screen still builds.
        try {
            Didomi.getInstance().onReady {
                // Show Didomi consent UI as needed
                Didomi.getInstance().setupUI(this@MainActivity) // Inject views into UI

                // Show the notice. This can be called again by a user event e.g.
                // click from a previous dismissed notice.
                Didomi.getInstance().showNotice(this@MainActivity)

                // onReady API is called multiple times. Therefore, it is important to check whether
                // the singlespot setup should be refreshed.
                handleSinglespot()
                val eventListener = DidomiConsentListener(this@MainActivity)
                Didomi.getInstance().addEventListener(eventListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Window.statusBarColor exists from API 21 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.toolbar_home_color)
        }

        toolbar = findViewById(R.id.toolbar)
        toolbar.setBackgroundColor(resources.getColor(R.color.toolbar_home_color))
        setSupportActionBar(toolbar)

        findViewById<View>(R.id.iv_main_logo).setOnClickListener(this)

        try {
            // When the config or its AR section is missing, the NullPointerException is caught and
            // the row is hidden, the same as when AR is disabled.
            if (App.getConfig(this).arConfig.enabled) {
                findViewById<View>(R.id.ll_main_drawer_ar).setOnClickListener(this)
                val arTitle: TextView = findViewById(R.id.tv_main_drawer_ar)
                arTitle.text = App.getConfig(this).arConfig.title
            } else {
                findViewById<View>(R.id.ll_main_drawer_ar).visibility = View.GONE
            }
        } catch (e: NullPointerException) {
            findViewById<View>(R.id.ll_main_drawer_ar).visibility = View.GONE
        }

        appBarLayout = findViewById(R.id.app_bar_layout)
        drawer = findViewById(R.id.drawer_layout)
        drawer.addDrawerListener(
            object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(
                    drawerView: View,
                    slideOffset: Float,
                ) {
                }

                // Each opening of the drawer is reported as a menu screen view.
                override fun onDrawerOpened(drawerView: View) {
                    AnalyticsReporter.reportScreen(this@MainActivity, AnalyticsReporter.MENU, null)
                }

                override fun onDrawerClosed(drawerView: View) {}

                override fun onDrawerStateChanged(newState: Int) {}
            },
        )

        tvSearch = findViewById(R.id.tv_main_search)
        sv = findViewById(R.id.sv_main)
        // Recolors every EditText nested at any depth in the SearchView, so typed text uses the
        // primary color.
        for (o in Helper.findChildrenByClass(sv, EditText::class.java)) {
            o.setTextColor(resources.getColor(R.color.colorPrimary))
        }
        sv.setOnClickListener(this)
        // When the query field gains focus, the search open animation starts and the keyboard is
        // raised on whichever view now holds focus.
        sv.setOnQueryTextFocusChangeListener(
            object : View.OnFocusChangeListener {
                override fun onFocusChange(
                    view: View,
                    hasFocus: Boolean,
                ) {
                    if (hasFocus) {
                        showSearching()
                        val focused = view.findFocus()
                        showInputMethod(focused)
                    }
                }
            },
        )

        vp = findViewById(R.id.container)
        // The adapter uses the activity's fragment manager, whose page tags getCurrentFragment
        // relies on.
        vp.adapter = SectionsPagerAdapter(supportFragmentManager)
        vp.addOnPageChangeListener(this)

        val tl = findViewById<NMTabLayout>(R.id.tabs)
        tl.setBackgroundColor(resources.getColor(R.color.toolbar_home_color))
        tl.attachViewPager(vp)
        // Tab 1 is marked disabled; taps on it go to onDisabledTabClicked instead of switching
        // pages.
        tl.addDisabledTab(1)
        tl.setDisabledTabListener(this)

        val flCont = findViewById<ViewGroup>(R.id.fl_bg_container)
        flCont.viewTreeObserver.addOnGlobalLayoutListener(BlurOnLayoutListener(flCont, this))
        flCity = findViewById(R.id.fl_main_city)
        tvUser = findViewById(R.id.tv_main_drawer_user)
        findViewById<View>(R.id.ll_main_drawer_login).setOnClickListener(this)
        vMenu = findViewById(R.id.iv_toolbar_menu)
        Helper.setColorFilter(this, vMenu as ImageView, R.color.tabs_indicator_home_color)
        vMenu.setOnClickListener(this)

        val fabReporter = findViewById<ImageButton>(R.id.fabReporter)
        Helper.setColorFilter(this, fabReporter, R.color.colorAccent)
        fabReporter.setOnClickListener(this)

        val flDrawer = findViewById<ViewGroup>(R.id.fl_main_drawer)
        drawer.post {
            // The drawer panel is sized once the drawer layout is measured
            flDrawer.layoutParams.width = drawer.width
            flDrawer.requestLayout()
        }
        srv = findViewById(R.id.rv_main_menu)

        // The menu list uses a vertical linear layout and is made visible before its adapter is
        // set.
        srv.rv.layoutManager = LinearLayoutManager(this)
        srv.showRV()
        srv.rv.adapter = DrawerMenuAdapter()
        // On first launch the menu and user icons stay hidden until the intro animations reveal
        // them, and the bar and pager are moved down to the passed icon position; for example
        // iconPos 600 with a 150 px app bar puts the bar at y 600 and the pager at 750.
        if (App.firstLaunch) {
            appBarHeight = Helper.getAppBarHeigh(this)
            vMenu.visibility = View.INVISIBLE
            ivUser.alpha = 0f
            if (intent != null) {
                val iconPos = intent.getFloatExtra(ICON_POS_KEY, 0f)
                if (iconPos > 0) {
                    appBarLayout.y = iconPos
                    vp.y = iconPos + appBarHeight
                }
            }
        }
        ivUser.setOnClickListener(this)

        // Any login or logout rebuilds the drawer menu, so the log-in entry appears or disappears;
        // the subscription is disposed in onDestroy.
        disposables.add(
            App.onUserStateChanged.subscribe(
                Consumer<Boolean> {
                    srv.rv.adapter = DrawerMenuAdapter()
                },
                Consumer<Throwable> { it.printStackTrace() },
            ),
        )
    }

    @Throws(DidomiNotReadyException::class)
    internal fun handleSinglespot() {}

    /**
     * Walks the children of v, recursing only into LinearLayout and RelativeLayout children. It
     * makes each TextView child non-focusable and gives every child it visits the same listener,
     * so a tap anywhere in the field reaches clickListener.
     */
    private fun setSearchViewOnClickListener(
        v: View,
        clickListener: View.OnClickListener,
    ) {
        if (v is LinearLayout || v is ViewGroup) {
            for (i in 0 until v.childCount) {
                val child = v.getChildAt(i)
                if (child is LinearLayout || child is RelativeLayout) {
                    setSearchViewOnClickListener(child, clickListener)
                }
                if (child is TextView) {
                    child.isFocusable = false
                }
                child.setOnClickListener(clickListener)
            }
        }
    }

    private fun getSearchEditText(): View {
        // The first EditText at any depth. Without one, the SearchView itself is returned.
        for (v in Helper.findChildrenByClass(sv, EditText::class.java)) {
            return v
        }
        return sv
    }

    /**
     * Asks the input method manager to show the soft keyboard for view, with no flags.
     */
    private fun showInputMethod(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    /**
     * Back while the drawer is closed opens the drawer instead of leaving; only with the drawer
     * open does the press go to the superclass.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            super.onBackPressed()
        } else {
            drawer.openDrawer(Gravity.START)
        }
    }

    /**
     * Each time the screen returns, the drawer's account label follows the login state; after
     * first launch, returning to tab 0 slides the city picker back in.
     */
    override fun onResume() {
        super.onResume()
        tvUser.setText(if (App.user != null) R.string.account else R.string.menu_subscribe)
        if (!App.firstLaunch) {
            if (vp.currentItem == 0) {
                animateCityPicker(true, false)
            }
        }
    }

    /**
     * On first launch the intro runs after a 500 ms delay and the notification article waits for
     * animateMenuBtn; on later starts the article is opened at once.
     */
    override fun onStart() {
        super.onStart()
        if (App.firstLaunch) {
            Handler().postDelayed(AppBarAnimationRunnable(this), 500)
        } else {
            showArticle()
        }
    }

    /**
     * Leaving while on tab 0 starts the slide-out, which hides the picker at its end. The flag is
     * cleared right away, so the next onResume can start a new slide even if this one did not
     * finish.
     */
    override fun onPause() {
        super.onPause()
        if (vp.currentItem == 0) {
            animateCityPicker(false, true)
        }
        cityPickerAnimating = false
    }

    /**
     * Slides the app bar to y 0 in 400 ms. As it starts, the pager follows after a 100 ms delay,
     * to y appBarHeight on API 21 and lower or to 0 on newer levels, and a
     * CityPickerAnimationRunnable is its end action.
     */
    internal fun animateAppBarLayout() {
        val vpY = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) appBarHeight else 0f
        appBarLayout
            .animate()
            .y(0f)
            .setDuration(400)
            .setInterpolator(DecelerateInterpolator())
            .withStartAction(
                object : Runnable {
                    override fun run() {
                        vp
                            .animate()
                            .y(vpY)
                            .setStartDelay(100)
                            .setDuration(400)
                            .setInterpolator(DecelerateInterpolator())
                            .withEndAction(CityPickerAnimationRunnable(this@MainActivity))
                            .start()
                    }
                },
            ).start()
    }

    /**
     * Opens the notification article only if the "nid" extra is present, then removes the extra so
     * a later onStart does not open it again.
     */
    private fun showArticle() {
        val id = intent.getStringExtra("nid")
        if (id != null) {
            showArticleFromNotif(id)
            intent.removeExtra("nid")
            showedArticle = true
        }
    }

    /**
     * Fetches the article by id and opens it in detail with the "default" type and tag. A response
     * without an "article" object only prints the JSONException, and a network failure is ignored.
     */
    private fun showArticleFromNotif(id: String) {
        UrlHelper.with(this)
            .getArticle(
                id,
                object : UrlHelper.UrlHelperListener {
                    override fun onSuccess(json: JSONObject) {
                        try {
                            val tags = ArrayList<String>()
                            tags.add("default")
                            ArticleDetailActivity.startArticleArticity(
                                this@MainActivity,
                                Article(json.getJSONObject("article")),
                                "default",
                                tags,
                            )
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun onFailure(
                        code: Int,
                        message: String?,
                        e: IOException?,
                    ) {
                    }
                },
            )
    }

    /**
     * Plays the menu button animation and shows the button as it starts. Its end finishes the
     * first-launch sequence, so App.firstLaunch stays true until then.
     */
    internal fun animateMenuBtn() {
        val menuAnim = AnimationUtils.loadAnimation(this, R.anim.menu_anim)
        menuAnim.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    vMenu.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation) {
                    ivUser.alpha = 1f
                    // Clearing the flag here makes onResume and onStart take their
                    // non-first-launch paths from now on.
                    App.firstLaunch = false
                    App.showInterticial(this@MainActivity)
                    showArticle()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            },
        )
        vMenu.startAnimation(menuAnim)
    }

    /**
     * Slides the city picker bar up into place when show is true, or down by 96 dp when false,
     * over 500 ms with an overshoot; with invisible true the bar is hidden at the end. Nothing
     * happens while a slide runs or while canShowSubBar returns true.
     */
    fun animateCityPicker(
        show: Boolean,
        invisible: Boolean,
    ) {
        if (!cityPickerAnimating && !canShowSubBar()) {
            cityPickerAnimating = true
            // The bar is set invisible as either slide starts, and a CityPickerShowRunnable is
            // posted 100 ms after the animation begins.
            flCity.visibility = View.INVISIBLE
            val cityPickerAnim: Animation
            if (show) {
                cityPickerAnim =
                    TranslateAnimation(
                        0f,
                        0f,
                        Helper.getValueInPX(96f, this),
                        0f,
                    )
            } else {
                cityPickerAnim =
                    TranslateAnimation(
                        0f,
                        0f,
                        0f,
                        Helper.getValueInPX(96f, this),
                    )
            }
            cityPickerAnim.setDuration(500)
            cityPickerAnim.setInterpolator(OvershootInterpolator(2.5f))
            cityPickerAnim.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        Handler().postDelayed(CityPickerShowRunnable(this@MainActivity), 100)
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        if (invisible) {
                            flCity.visibility = View.INVISIBLE
                        }
                        // Releasing the guard only at the end stops overlapping calls from
                        // starting a second slide.
                        cityPickerAnimating = false
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                },
            )
            flCity.startAnimation(cityPickerAnim)
        }
    }

    /**
     * True when more than 24 hours (86,400,000 ms) have passed since the stored last sub-bar time
     * and the user is logged out or not subscribed. For example, a subscribed user always gets
     * false, as does anyone whose stored time is 10 hours old.
     */
    private fun canShowSubBar(): Boolean {
        val lastCall = StorageHelper.with(this).getLastSubBarShowed()
        return System.currentTimeMillis() - lastCall > 24 * 60 * 60 * 1000 && (App.user == null || !App.user.isSubscribed())
    }

    /**
     * Tab 0 brings the city picker in if it is hidden; any other tab slides it out and hides it.
     */
    override fun onPageSelected(position: Int) {
        if (position == 0) {
            if (flCity.visibility == View.INVISIBLE) {
                animateCityPicker(true, false)
            }
        } else {
            if (flCity.visibility == View.VISIBLE) {
                animateCityPicker(false, true)
            }
        }
        // The analytics label is "landing header" while the app bar sits at y 0, and "header"
        // otherwise.
        val landing = if (appBarLayout.y == 0f) "landing header" else "header"
        when (position) {
            0 -> AnalyticsReporter.reportAction(this, AnalyticsReporter.TAPBUTTON, landing, "live")
            1 -> AnalyticsReporter.reportAction(this, AnalyticsReporter.TAPBUTTON, landing, "edition abonnes")
            2 -> AnalyticsReporter.reportAction(this, AnalyticsReporter.TAPBUTTON, landing, "journal PDF")
        }
        // Selecting tab 1 while logged in goes through the preferences dialog or the subscriber
        // screens.
        if (App.user != null && position == 1) {
            showDefaultPrefsDialog()
        }
    }

    /**
     * Subscribers reach the subscriber flow; logged-out users and non-subscribers are sent to the
     * purchase offer.
     */
    override fun onDisabledTabClicked(position: Int) {
        if (App.user != null && App.user.isSubscribed()) {
            showDefaultPrefsDialog()
        } else {
            OfferIAPActivity.start(this@MainActivity)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SUBSCRIBER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                showDefaultPrefsDialog()
            }
        }
    }

    /**
     * Requires App.user to be set. The dialog is shown at most once: if it has not been shown yet
     * and defaultPreferences is not 0, it is shown and recorded, and every other call goes
     * straight to startSubscribers. Its positive button opens the config link with slug
     * "my_preferences".
     */
    private fun showDefaultPrefsDialog() {
        if (!StorageHelper.with(this).dialogPrefsShowed() && App.user.defaultPreferences != 0) {
            NMDialog.showDialog(
                supportFragmentManager,
                -1,
                R.string.my_prefs_dialog_msg,
                R.string.my_prefs_dialog_positive,
                R.string.my_prefs_dialog_cancel,
                object : NMDialog.NMDialogListener {
                    override fun onPositive() {
                        Helper.showWebPage(this@MainActivity, App.config.links.linkForSlug("my_preferences").href, null)
                    }

                    override fun onNegative() {}
                },
            )
            // Recorded as soon as the dialog is requested, not when the user answers, so
            // dismissing it still counts as shown.
            StorageHelper.with(this).setDialogPrefsShowed()
        } else {
            startSubscribers()
        }
    }

    /**
     * Without a readable subscriber edition the summary screen opens; otherwise that edition
     * becomes App.activeEdition before the offer screen opens.
     */
    private fun startSubscribers() {
        if (App.user.lastReadableSubscriberEdition() == null) {
            SubscriberSummaryActivity.startSubscriberSummary(this@MainActivity)
        } else {
            // App.activeEdition is set before the offer screen starts.
            App.activeEdition = App.user.lastReadableSubscriberEdition()
            SubscriberOfferActivity.startSubscriberOffer(this@MainActivity)
        }
    }

    /**
     * Dispatches by view id; ids not listed are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_main_logo -> {
                AnalyticsReporter.reportAction(this, AnalyticsReporter.TAPBUTTON, "landing header", "logo")
                // Scrolls the live feed to the top only once the pager has created it.
                if (liveFragment != null) {
                    liveFragment!!.scrollToTop()
                }
            }

            R.id.fabReporter -> {
                AnalyticsReporter.reportAction(this, AnalyticsReporter.TAPBUTTON, "landing header", "reporter")
                ReporterActivity.startReporter(this@MainActivity)
            }

            // Opens the config link with slug "legal_notices".
            R.id.tvRgpd ->
                Helper.showWebPage(
                    this,
                    App.getConfig(this).links.linkForSlug("legal_notices").href,
                    null,
                )

            R.id.iv_toolbar_menu -> {
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START)
                } else {
                    AnalyticsReporter.reportAction(this, AnalyticsReporter.TAPBUTTON, "landing header", "menu")
                    drawer.openDrawer(Gravity.START)
                }
            }

            // The AR row only reports an analytics action.
            R.id.ll_main_drawer_ar -> {
                AnalyticsReporter.reportAction(this, AnalyticsReporter.TAPBUTTON, AnalyticsReporter.ACTIONRA, "art_encheres")
            }

            R.id.ll_main_drawer_login -> {
                if (App.user == null) {
                    OfferIAPActivity.start(this@MainActivity)
                } else {
                    UserActivity.startUser(this)
                    AnalyticsReporter.reportAction(this, AnalyticsReporter.GOACCOUNT, "menu", "mon compte")
                }
                // The drawer closes after either choice.
                drawer.closeDrawer(Gravity.START)
            }

            // Expands the SearchView on every tap but runs the open animation only when search is
            // not already open.
            R.id.sv_main -> {
                sv.onActionViewExpanded()
                if (!searching) {
                    showSearching()
                    getSearchEditText().requestFocus()
                }
            }

            R.id.ivUser -> onUserClick()
        }
    }

    /**
     * Logged-out users go to login and logged-in users to their account, each with its own
     * analytics action.
     */
    private fun onUserClick() {
        if (App.user == null) {
            UserLoginActivity.startUserLogin(this)
            AnalyticsReporter.reportAction(this, AnalyticsReporter.GOCONNECT, "menu", "connexion")
        } else {
            UserActivity.startUser(this)
            AnalyticsReporter.reportAction(this, AnalyticsReporter.GOACCOUNT, "menu", "mon compte")
        }
    }

    /**
     * Narrows the search field by the width of tvSearch plus 4 dp over 300 ms; for example, an 800
     * px field with a 150 px label at 2x density (8 px) animates to 642 px. The query listener and
     * the keyboard-on-click handler are attached only when the animation ends.
     */
    private fun showSearching() {
        svWidth = sv.width
        val resizeWidthAnimation = ResizeWidthAnimation(sv, (svWidth - tvSearch.width - Helper.getValueInPX(4f, this)).toInt())
        resizeWidthAnimation.duration = 300
        resizeWidthAnimation.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    tvSearch.animate().alpha(1f).setDuration(300).start()
                    tvSearch.setOnClickListener(SearchCloseClickListener(this@MainActivity))
                }

                override fun onAnimationEnd(animation: Animation) {
                    sv.requestFocus()
                    getSearchEditText().setOnClickListener { showInputMethod(it) }
                    sv.setOnQueryTextListener(SearchQueryListener(this@MainActivity))
                    searching = true
                }

                override fun onAnimationRepeat(animation: Animation) {}
            },
        )
        sv.startAnimation(resizeWidthAnimation)
    }

    /**
     * Restores the width saved by showSearching, so it expects showSearching to have run first.
     * The query, listeners, focus and searching flag are cleared as the animation starts, and when
     * it ends the drawer menu is rebuilt.
     */
    internal fun hideSearching() {
        val resizeWidthAnimation = ResizeWidthAnimation(sv, svWidth)
        resizeWidthAnimation.duration = 300
        resizeWidthAnimation.setAnimationListener(
            object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    tvSearch.animate().alpha(0f).setDuration(300).start()
                    tvSearch.setOnClickListener(null)
                    sv.setQuery("", false)
                    getSearchEditText().setOnClickListener(null)
                    sv.clearFocus()
                    searching = false
                }

                override fun onAnimationEnd(animation: Animation) {
                    srv.showRV()
                    srv.rv.adapter = DrawerMenuAdapter()
                }

                override fun onAnimationRepeat(animation: Animation) {}
            },
        )
        sv.startAnimation(resizeWidthAnimation)
    }

    /**
     * Opens a feed of type "search" with the query as its only tag and the search title, then
     * closes the drawer and collapses the search field.
     */
    internal fun searchArticles(query: String) {
        val tags = ArrayList<String>()
        tags.add(query)
        FeedActivity.startFeed(this, "search", tags, resources.getString(R.string.search_title), false, "")
        drawer.closeDrawer(GravityCompat.START)
        hideSearching()
    }

    /**
     * The first call adds the picker fragment under its tag. Later calls re-attach the fragment
     * that onEditionPicked detached and set its previousSelected to activeEdition.
     */
    fun showEditionPicker(activeEdition: NewsPaper) {
        val fr = supportFragmentManager.findFragmentByTag(EDITION_PICKER_TAG) as JournalEditionPickerFragment?
        if (fr == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.main_container, JournalEditionPickerFragment.getInstance(activeEdition), EDITION_PICKER_TAG)
                .setCustomAnimations(R.anim.edition_fade_in, R.anim.edition_fade_out)
                .commit()
        } else {
            supportFragmentManager
                .beginTransaction()
                .attach(fr)
                .setCustomAnimations(R.anim.edition_fade_in, R.anim.edition_fade_out)
                .commit()
            fr.previousSelected = activeEdition
        }
    }

    /**
     * Detaches rather than removes the picker, so showEditionPicker can re-attach it. A null
     * edition only closes the picker; any other edition is loaded only when the visible page is a
     * JournalFragment.
     */
    override fun onEditionPicked(edition: NewsPaper?) {
        val fr = supportFragmentManager.findFragmentByTag(EDITION_PICKER_TAG)
        if (fr != null) {
            supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.edition_fade_in, R.anim.edition_fade_out).detach(fr).commit()
        }
        if (edition != null) {
            val currentFragment = getCurrentFragment()
            if (currentFragment != null && currentFragment is JournalFragment) {
                currentFragment.loadEdition(edition)
            }
        }
    }

    /**
     * Looks the page up by the tag FragmentPagerAdapter gives its fragments: "android:switcher:",
     * the pager id and the item position. Returns null if that page has not been created.
     */
    private fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentByTag("android:switcher:" + R.id.container + ":" + vp.currentItem)

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int,
    ) {
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Positive dy moves the app bar up by dy. While the move stays within one action-bar height
     * above 0, the bar follows dy and the toolbar fades. Past that range the bar snaps to fully
     * hidden (going up) or fully shown (going down), with the toolbar at alpha 0 or 1. Only runs
     * on API 21 and above.
     */
    override fun onScroll(dy: Int) {
        val goesUp = dy > 0
        if (canScroll(goesUp, dy.toFloat())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appBarLayout
                    .animate()
                    .yBy((-dy).toFloat())
                    .setDuration(0)
                    .start()
                val alpha = getAlpha(goesUp, dy.toFloat())
                toolbar
                    .animate()
                    .alpha(alpha)
                    .setDuration(0)
                    .start()
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Snaps to minus one action-bar height when going up, or to 0 when going down.
                appBarLayout.animate().y((if (goesUp) (-resources.getDimensionPixelSize(R.dimen.action_bar_size)).toFloat() else 0f)).setDuration(0).start()
                toolbar.animate().alpha(if (!goesUp) 1f else 0f).setDuration(0).start()
            }
        }
    }

    /**
     * Returns 1 minus the bar's y, shifted by the absolute value of byY (added going up,
     * subtracted going down), taken as a fraction of the action-bar height. For example, y -84
     * with a 168 px bar and byY 0 gives 0.5.
     */
    private fun getAlpha(
        up: Boolean,
        byY: Float,
    ): Float {
        val abs: Float
        if (up) {
            abs =
                Math
                    .abs(
                        (appBarLayout.y + Math.abs(byY)) / resources.getDimensionPixelSize(R.dimen.action_bar_size),
                    )
        } else {
            abs =
                Math
                    .abs(
                        (appBarLayout.y - Math.abs(byY)) / resources.getDimensionPixelSize(R.dimen.action_bar_size),
                    )
        }
        return 1 - abs
    }

    /**
     * With a 168 px action bar and the bar at y -100, scrolling up by 50 reaches -150, which is
     * still within -168, so the result is true; scrolling up by 80 reaches -180, so the result is
     * false and onScroll snaps the bar.
     */
    private fun canScroll(
        up: Boolean,
        byY: Float,
    ): Boolean {
        if (up) {
            if (appBarLayout.y - Math.abs(byY) >= -resources.getDimensionPixelSize(R.dimen.action_bar_size)) {
                return true
            }
        } else {
            if (appBarLayout.y + Math.abs(byY) <= 0f) {
                return true
            }
        }
        return false
    }

    /**
     * Forwards permission results to PermissionManager.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        PermissionManager.handleResult(this, requestCode, permissions, grantResults)
    }

    /**
     * Disposing here ends the user-state subscription made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Builds the pager pages; the tab count and titles come from R.array.tabs, and any position
     * past 2 gets a new LiveFragment.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager?) :
        FragmentPagerAdapter(fm!!) {
        private val tabs: Array<String> = this@MainActivity.resources.getStringArray(R.array.tabs)

        override fun getItem(position: Int): Fragment =
            when (position) {
                0 -> {
                    // The live fragment is created once and cached so the logo tap can reach it.
                    if (liveFragment == null) {
                        liveFragment = LiveFragment()
                    }
                    liveFragment!!
                }
                1 -> {
                    EditionAbonnesFragment()
                }

                2 -> {
                    JournalFragment()
                }

                else -> {
                    LiveFragment()
                }
            }

        override fun getCount(): Int = tabs.size

        override fun getPageTitle(position: Int): CharSequence? = tabs[position]
    }

    /**
     * Flattens the drawer into one list: a section title, the config thematics, a cities title,
     * the filtered cities, an "also" title, nine fixed page labels and, for users who are not
     * subscribed, a log-in entry. Titles are plain strings, so their positions are found by
     * counting the sections.
     */
    private inner class DrawerMenuAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val VIEW_TYPE_TITLE = 1
        val VIEW_TYPE_ITEM = 2
        private val menu = LinkedList<Any>()

        init {
            val title = getString(R.string.menu_title_rubriques)
            menu.add(title)
            // A missing config is printed and the thematics section is left empty.
            try {
                val thematics = App.getConfig(this@MainActivity).thematics
                menu.addAll(thematics)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            val citiesTitle = getString(R.string.menu_title_cities)
            menu.add(citiesTitle)
            menu.addAll(filteredCities())
            val alsoTitle = getString(R.string.menu_title_aussi)
            menu.add(alsoTitle)

            menu.add(resources.getString(R.string.menu_ads))
            menu.add(resources.getString(R.string.menu_pub))
            menu.add(resources.getString(R.string.menu_contact_us))
            menu.add(resources.getString(R.string.menu_reader_society))
            menu.add(resources.getString(R.string.menu_faq))
            menu.add(resources.getString(R.string.menu_legals))
            menu.add(resources.getString(R.string.menu_cgv))
            menu.add(resources.getString(R.string.menu_cgu))
            menu.add(resources.getString(R.string.menu_confidentiality))

            // Logged-out users and logged-in non-subscribers get the log-in entry last.
            if ((App.user == null || App.user != null && !App.user.isSubscribed())) {
                menu.add(resources.getString(R.string.log_in))
            }
        }

        /**
         * Titles sit at 0, at thematics+1 and at thematics+cities+2; for example, 5 thematics and
         * 3 cities put titles at 0, 6 and 10.
         */
        override fun getItemViewType(position: Int): Int =
            if (position == 0 ||
                position == App.getConfig(this@MainActivity).thematics.size + 1 ||
                position == App.getConfig(this@MainActivity).thematics.size + filteredCities().size + 2
            ) {
                VIEW_TYPE_TITLE
            } else {
                VIEW_TYPE_ITEM
            }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            var vh: RecyclerView.ViewHolder
            if (viewType == VIEW_TYPE_TITLE) {
                val v =
                    LayoutInflater
                        .from(this@MainActivity)
                        .inflate(R.layout.item_menu_title, parent, false)
                vh = TitleHolder(v)
            } else {
                val v =
                    LayoutInflater
                        .from(this@MainActivity)
                        .inflate(R.layout.item_menu_item, parent, false)
                vh = ItemHolder(v)
            }
            return vh
        }

        override fun onBindViewHolder(
            vh: RecyclerView.ViewHolder,
            position: Int,
        ) {
            // Binding branches on the entry's runtime type: a thematic Item, an ExternalLink, a
            // City or a plain String label.
            if (getItemViewType(position) == VIEW_TYPE_TITLE) {
                vh as TitleHolder
                vh.tv.text = menu[position] as String
            } else {
                if (menu[position] is Item) {
                    val item = menu[position] as Item
                    vh as ItemHolder
                    vh.tv.text = item.name
                    vh.tv.setOnClickListener(DrawerMenuItemClickListener(item, this@MainActivity))

                    // Hides the separator under the last thematic, at position thematics.size,
                    // which is just above the cities title; for example, position 5 when there are
                    // 5 thematics.
                    vh.v.visibility = if (position == App.config.thematics.size) View.INVISIBLE else View.VISIBLE
                } else if (menu[position] is ExternalLink) {
                    val link = menu[position] as ExternalLink
                    vh as ItemHolder
                    vh.tv.text = link.label

                    vh.tv.setOnClickListener {
                        if (link.label == "Nous contacter") {
                            ContactUsActivity.start(this@MainActivity)
                        } else {
                            NMDialog.showDialog(
                                supportFragmentManager,
                                R.string.menu_external_link_dialog_title,
                                R.string.menu_external_link_dialog_msg,
                                R.string.menu_external_link_dialog_positive,
                                R.string.menu_external_link_dialog_negative,
                                DrawerMenuLinkDialogListener(this@MainActivity, link),
                            )
                        }
                    }

                    // The last entry has no separator
                    vh.v.visibility = if (position == menu.size - 1) View.INVISIBLE else View.VISIBLE
                } else if (menu[position] is City) {
                    // A city opens a feed of type "city" tagged with its slug, titled with its
                    // name and using its image, then closes the drawer.
                    val c = menu[position] as City
                    vh as ItemHolder
                    vh.tv.text = c.name
                    vh.tv.setOnClickListener {
                        FeedActivity.startFeed(
                            this@MainActivity,
                            "city",
                            arrayListOf(c.slug),
                            c.name,
                            false,
                            c.imageUrl,
                        )
                        drawer.closeDrawer(GravityCompat.START)
                    }
                } else if (menu[position] is String) {
                    // The log-in entry is shown uppercased in the accent color; other labels are
                    // white.
                    if (menu[position] == getString(R.string.log_in)) {
                        vh as ItemHolder
                        vh.tv.text = (menu[position] as String?)?.toUpperCase()
                        vh.tv.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.accent_2))
                    } else {
                        vh as ItemHolder
                        vh.tv.text = menu[position] as String
                        vh.tv.setTextColor(Color.WHITE)
                    }
                    // The click handler picks its action by comparing the label at this position
                    // with each resource string at click time.
                    vh.tv.setOnClickListener {
                        if (menu[position] == this@MainActivity.resources.getString(R.string.log_in)) {
                            onUserClick()
                        } else if (menu[position] == this@MainActivity.resources.getString(R.string.menu_faq)) {
                            FaqActivity.start(this@MainActivity)
                        } else if (menu[position] == this@MainActivity.resources.getString(R.string.menu_cgv)) {
                            // CGV and CGU open in an in-app web view only when the config provides
                            // a URL.
                            if (App.getConfig(this@MainActivity).cgvUrl != null) {
                                WebViewActivity.start(this@MainActivity, App.getConfig(this@MainActivity).cgvUrl, this@MainActivity.resources.getString(R.string.menu_cgv))
                            }
                        } else if (menu[position] == this@MainActivity.resources.getString(R.string.menu_cgu)) {
                            if (App.getConfig(this@MainActivity).cguUrl != null) {
                                WebViewActivity.start(this@MainActivity, App.getConfig(this@MainActivity).cguUrl, this@MainActivity.resources.getString(R.string.menu_cgu))
                            }
                        } else if (menu[position] == this@MainActivity.resources.getString(R.string.menu_confidentiality)) {
                            // The privacy entry opens the consent preferences; if the consent SDK
                            // is not ready, the exception is printed and nothing opens.
                            try {
                                Didomi.getInstance().showPreferences(this@MainActivity)
                            } catch (exception: DidomiNotReadyException) {
                                exception.printStackTrace()
                            }
                        } else if (menu[position] == this@MainActivity.resources.getString(R.string.menu_contact_us)) {
                            ContactUsActivity.start(this@MainActivity)
                        } else {
                            // Any other label is matched against the config's misc links by label.
                            // The first match opens a confirmation dialog, and with no match the
                            // tap does nothing.
                            var link: ExternalLink? = null
                            for (externalLink in App.getConfig(this@MainActivity).links.misc) {
                                if (externalLink.label == menu[position]) {
                                    link = externalLink
                                    break
                                }
                            }
                            if (link !== null) {
                                NMDialog.showDialog(
                                    supportFragmentManager,
                                    R.string.menu_external_link_dialog_title,
                                    R.string.menu_external_link_dialog_msg,
                                    R.string.menu_external_link_dialog_positive,
                                    R.string.menu_external_link_dialog_negative,
                                    DrawerMenuNestedLinkDialogListener(this@MainActivity, link),
                                )
                            }
                        }
                    }
                }
            }
        }

        // Opens the external link once the user confirms
        private fun externalLinkDialogListener(link: ExternalLink): NMDialog.NMDialogListener =
            object : NMDialog.NMDialogListener {
                override fun onPositive() {
                    Helper.showWebPage(this@MainActivity, link.href, null)
                }

                override fun onNegative() {}
            }

        /**
         * Counts every entry, titles included.
         */
        override fun getItemCount(): Int = menu.size

        /**
         * Leaves out cities whose slug is "france" or "monde". It is called on every
         * getItemViewType, so the filter runs again for each lookup.
         */
        fun filteredCities(): List<City> {
            return App.getConfig(this@MainActivity).cities.filter { it.slug != "france" && it.slug != "monde" }
        }

        /**
         * The title layout's root must itself be a TextView, since it is cast directly.
         */
        inner class TitleHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var tv: TextView = itemView as TextView
        }

        inner class ItemHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            var tv: TextView = itemView.findViewById(R.id.tv_menu_item)
            var v: View = itemView.findViewById(R.id.v_menu_item_separator)
        }
    }

    /**
     * Shows search results with an image and a title; tapping one opens it in detail with the
     * "default" type and tag. Requires a non-null list, whose items are copied into the adapter's
     * own list.
     */
    private inner class SearchAdapter(articles: List<Article>?) :
        RecyclerView.Adapter<SearchAdapter.SearchHolder>() {
        private val articles: MutableList<Article>

        init {
            this.articles = LinkedList()
            this.articles.addAll(articles!!)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): SearchHolder {
            val v =
                LayoutInflater
                    .from(this@MainActivity)
                    .inflate(R.layout.item_search, parent, false)
            return SearchHolder(v)
        }

        override fun onBindViewHolder(
            holder: SearchHolder,
            position: Int,
        ) {
            val a = getItem(position)
            // Each article loads its own main image into the holder's image view.
            a.setMainImage(this@MainActivity, holder.iv)
            holder.tv.text = a.title
            holder.v.setOnClickListener {
                val tags = ArrayList<String>()
                tags.add("default")
                ArticleDetailActivity.startArticleArticity(this@MainActivity, a, "default", tags)
            }
        }

        fun getItem(position: Int): Article = articles[position]

        override fun getItemCount(): Int = articles.size

        inner class SearchHolder(var v: View) :
            RecyclerView.ViewHolder(v) {
            var iv: ImageView = v.findViewById(R.id.iv_item_search)
            var tv: TextView = v.findViewById(R.id.tv_item_search)
        }
    }
}
