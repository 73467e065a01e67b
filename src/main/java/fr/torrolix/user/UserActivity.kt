/*
 * Fills the simple layout with the current App.user's full name and e-mail and turns its submit
 * button into a log-out button. A tap reports the action, calls User.logout and closes the screen,
 * in that order. The screen view is reported once, in onCreate.
 */
package fr.torrolix.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import fr.torrolix.R
import fr.torrolix.beans.App
import fr.torrolix.beans.user.User
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.AnalyticsReporter

/**
 * The account: name, e-mail and log-out.
 */
class UserActivity : NMActivity() {

    companion object {
        fun startUser(c: Activity) {
            c.startActivity(Intent(c, UserActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSimpleContent(getString(R.string.account))
        val user = App.user
        findViewById<TextView>(R.id.tvText).text = "${user.firstName} ${user.lastName}\n${user.email}"
        val tvLogout = findViewById<TextView>(R.id.tvSubmit)
        tvLogout.setText(R.string.log_out)
        tvLogout.visibility = View.VISIBLE
        tvLogout.setOnClickListener {
            AnalyticsReporter.reportAction(this, AnalyticsReporter.TAPDISCONNECT, "mon compte")
            User.logout(this)
            finish()
        }
        AnalyticsReporter.reportScreen(this, AnalyticsReporter.ACCOUNT, null)
    }
}
