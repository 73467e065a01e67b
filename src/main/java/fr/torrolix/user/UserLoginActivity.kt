/*
 * Inflates its own layout and checks both fields on submit. When both pass, it shows a loading
 * dialog that cannot be cancelled while User.login runs. On success it reports the login, emits
 * true on App.onUserStateChanged, sets RESULT_OK and finishes. On failure it dismisses the spinner
 * and shows the message in an error dialog, leaving the form open for another try.
 */
package fr.torrolix.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import fr.torrolix.R
import fr.torrolix.beans.App
import fr.torrolix.beans.user.User
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.AnalyticsReporter
import fr.torrolix.helpers.Helper
import fr.torrolix.helpers.bindView
import fr.torrolix.uiElements.NMEditText
import fr.torrolix.uiElements.dialogs.NMDialog
import fr.torrolix.uiElements.dialogs.NMLoadingDialog

/**
 * Logs in with e-mail and password; ends with RESULT_OK once logged in.
 */
class UserLoginActivity : NMActivity() {

    companion object {
        /**
         * With the default requestCode of -1, startActivityForResult behaves like startActivity,
         * so the caller receives no result.
         */
        fun startUserLogin(c: Activity, requestCode: Int = -1) {
            c.startActivityForResult(Intent(c, UserLoginActivity::class.java), requestCode)
        }
    }

    /**
     * These delegated views are looked up on first read, which only happens after setContentView
     * in onCreate.
     */
    val etEmail: NMEditText by bindView(R.id.etEmail)
    val etPassword: NMEditText by bindView(R.id.etPassword)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_login)
        findViewById<TextView>(R.id.tvTitle).setText(R.string.log_in)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener { validate() }
        AnalyticsReporter.reportScreen(this, AnalyticsReporter.CONNECTION, null)
    }

    fun validate() {
        // Both errors are cleared first and both fields are checked, so the user sees every
        // problem at once, not just the first.
        etEmail.hideError()
        etPassword.hideError()
        val emailValid = Helper.checkEmail(etEmail.text)
        if (!emailValid) etEmail.showError(R.string.user_login_email_error)
        if (etPassword.text.isEmpty()) etPassword.showError(R.string.user_login_password_error)
        if (emailValid && etPassword.text.isNotEmpty()) login()
    }

    private fun login() {
        hideKeyboard()
        val loading = NMLoadingDialog.getInstance()
        // The tag is null; the dialog is dismissed later through the loading reference, not looked
        // up by tag.
        loading.show(supportFragmentManager, null)
        User.login(this, etEmail.text, etPassword.text, object : User.UserLoginListener {
            override fun onSuccess() {
                loading.dismiss()
                AnalyticsReporter.reportAction(this@UserLoginActivity, AnalyticsReporter.CONNECT, "connexion")
                App.onUserStateChanged.onNext(true)
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFailure(msg: String) {
                loading.dismiss()
                NMDialog.showDialog(supportFragmentManager, R.string.user_login_error_title, msg, R.string.ok, -1, R.drawable.ic_dialog_erreur, null)
            }
        })
    }
}
