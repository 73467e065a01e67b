/*
 * Starts the app. It builds a logo-only screen in code and fetches the configuration. Once a
 * configuration exists, fresh or saved, it restores the session, sets up billing and hands off to
 * MainActivity. loadConfig and start are chained through callbacks: a success always goes to
 * start, and a failure goes to start only when a saved configuration exists. Otherwise a retry
 * dialog calls loadConfig again. The splash finishes only inside the session callback, so it stays
 * until the user restore has answered.
 */
package fr.torrolix

import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import fr.torrolix.beans.App
import fr.torrolix.beans.config.Config
import fr.torrolix.beans.user.User
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.BillingHelper
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.helpers.UrlHelper
import fr.torrolix.uiElements.dialogs.NMDialog
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The launcher: loads the configuration (else the last one saved), restores the user, sets up
 * billing, then opens MainActivity from its logo's position.
 */
class SplashActivity : NMActivity() {
    /**
     * Kept as a field so start can pass the logo's vertical position to MainActivity.
     */
    private lateinit var logo: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logo = TextView(this)
        logo.setText(R.string.app_name)
        logo.textSize = 28f
        logo.setTextColor(ContextCompat.getColor(this, R.color.tabs_indicator_home_color))
        val root = FrameLayout(this)
        root.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_home_color))
        root.addView(logo, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(root)
        App.firstLaunch = true

        loadConfig()
    }

    /**
     * Without an answer nor a saved configuration, the splash stays and offers to ask again.
     */
    private fun loadConfig() {
        UrlHelper.with(this).getJSON("config", object : UrlHelper.UrlHelperListener {
            override fun onSuccess(json: JSONObject) {
                try {
                    App.config = Config(json)
                    // Runs only after Config parses without a JSONException, so a malformed answer
                    // is never saved as the fallback configuration.
                    StorageHelper.with(this@SplashActivity).storeConfig(json.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Also reached when parsing failed. start then asks App.getConfig, which falls
                // back to the saved configuration, if any.
                start()
            }

            override fun onFailure(code: Int, message: String?, e: IOException?) {
                // App.getConfig loads the saved configuration into App.config as a side effect, so
                // start proceeds with it.
                if (App.getConfig(this@SplashActivity) != null) return start()
                NMDialog.showDialog(supportFragmentManager, -1, R.string.error_view_text, R.string.retry, -1, object : NMDialog.NMDialogListener {
                    override fun onPositive() = loadConfig()

                    override fun onNegative() {}
                })
            }
        })
    }

    private fun start() {
        // The return value is ignored. The call only fills App.config from storage when the
        // network configuration was not set.
        App.getConfig(this)
        // restoreSession calls back whether or not there is a token or a server answer, so the app
        // reaches MainActivity even offline.
        User.restoreSession(this) {
            BillingHelper.setup(this)
            MainActivity.startMain(this, logo.y, intent.getStringExtra("nid"))
            // finish comes after startMain, so the splash leaves the back stack once MainActivity
            // is launched.
            finish()
        }
    }
}
