/*
 * Shows a sign-up form and checks every field locally before sending the account request, with a
 * loading dialog shown over the screen. On success, the form fades into a success panel whose
 * button publishes the signed-in state and closes the screen. A failure shows its message in a
 * dialog. The system back key does nothing; the toolbar arrow is shown only when StorageHelper
 * does not require account creation. Opening login uses request code 42, and a successful login
 * closes this screen as well.
 */
package fr.torrolix.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.transition.Fade
import androidx.transition.TransitionManager
import fr.torrolix.R
import fr.torrolix.beans.App
import fr.torrolix.beans.user.User
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.Helper
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.helpers.bindView
import fr.torrolix.uiElements.NMEditText
import fr.torrolix.uiElements.dialogs.NMDialog
import fr.torrolix.uiElements.dialogs.NMLoadingDialog
import java.util.regex.Pattern

class CreateAccountActivity : NMActivity() {

    //region UI

    val root: CoordinatorLayout by bindView(this, R.id.root)
    val contentForm: FrameLayout by bindView(this, R.id.createAccountForm)
    val contentSuccess: FrameLayout by bindView(this, R.id.createAccountSuccess)

    val toolbar: Toolbar by bindView(this, R.id.toolbar)
    val ivBack: ImageView by bindView(this, R.id.iv_toolbar_back)
    val tvTitle: TextView by bindView(this, R.id.tv_toolbar_title)

    val etLastName: NMEditText by bindView(this, R.id.etLastName)
    val etFirstName: NMEditText by bindView(this, R.id.etFirstName)
    val etEmail: NMEditText by bindView(this, R.id.etEmail)
    val etPassword: NMEditText by bindView(this, R.id.etPassword)
    val etPasswordConfirm: NMEditText by bindView(this, R.id.etPasswordConfirm)

    val tvSubmit: TextView by bindView(this, R.id.tvSubmit)
    val tvSuccess: TextView by bindView(this, R.id.tvSuccess)
    val tvLogin: TextView by bindView(this, R.id.tvLogin)

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)

        tvTitle.setText(R.string.account)
        // When account creation is required, the arrow is made invisible and gets no click
        // handler, so there is no way back.
        ivBack.visibility = if (StorageHelper.with(this).shouldCreateAccount()) View.INVISIBLE else View.VISIBLE

        if (!StorageHelper.with(this).shouldCreateAccount()) {
            // The superclass handler is called directly, because this class overrides
            // onBackPressed to do nothing.
            ivBack.setOnClickListener { super.onBackPressed() }
        }
        setSupportActionBar(toolbar)

        tvSubmit.setOnClickListener { validate() }
        // Request code 42 is matched in onActivityResult.
        tvLogin.setOnClickListener { UserLoginActivity.startUserLogin(this, 42) }
        tvSuccess.setOnClickListener {
            // Other parts of the app observing this stream learn that the user is now signed in.
            App.onUserStateChanged.onNext(true)
            finish()
        }
    }

    // The system back button is ignored; leaving goes through the toolbar back button
    override fun onBackPressed() {}

    fun createAccount() {
        hideKeyboard()
        val loading = NMLoadingDialog.getInstance()
        loading.show(supportFragmentManager, null)
        // The field values are sent to User.createAccount, and the listener callbacks decide which
        // screen state follows.
        User.createAccount(this, etEmail.text, etPassword.text, etLastName.text, etFirstName.text, object : User.UserLoginListener {
            override fun onSuccess() {
                loading.dismiss()
                val transition = Fade().apply { this.duration = 200 }
                // The delayed transition must start before the visibility changes, so that both
                // the GONE and VISIBLE changes are animated.
                TransitionManager.beginDelayedTransition(root, transition)
                contentForm.visibility = View.GONE
                contentSuccess.visibility = View.VISIBLE
            }

            override fun onFailure(msg: String) {
                loading.dismiss()
                NMDialog.showDialog(supportFragmentManager, R.string.user_login_error_title, msg, R.string.ok, -1, R.drawable.ic_dialog_erreur, null)
            }
        })
    }

    /**
     * All old errors are cleared first, and every check then runs without stopping early, so all
     * failing fields show their errors at once.
     */
    fun validate() {
        etLastName.hideError()
        etFirstName.hideError()
        etEmail.hideError()
        etPassword.hideError()
        etPasswordConfirm.hideError()

        var validated = true

        if (!nameValid(etLastName)) {
            etLastName.showError(R.string.create_account_names_error)
            validated = false
        }

        if (!nameValid(etFirstName)) {
            etFirstName.showError(R.string.create_account_names_error)
            validated = false
        }

        if (!Helper.checkEmail(etEmail.text)) {
            etEmail.showError(R.string.user_login_email_error)
            validated = false
        }

        if (!passwordValid()) {
            etPassword.showError(R.string.create_account_password_error)
            validated = false
        }

        // The confirm field is flagged if either password field is empty or the two do not match.
        if (etPassword.text.isEmpty() || etPasswordConfirm.text.isEmpty() || etPassword.text != etPasswordConfirm.text) {
            etPasswordConfirm.showError(R.string.create_account_password_confirm_error)
            validated = false
        }

        if (validated) {
            createAccount()
        }
    }

    fun nameValid(et: NMEditText): Boolean {
        // A name needs at least three characters. "Al" fails and "Ali" passes.
        return et.text.length > 2
    }

    fun passwordValid(): Boolean {
        // The ${'$'} parts insert a literal dollar sign. The pattern requires a lowercase letter,
        // an uppercase letter, one of $@#!%*?& and at least six characters. "Abcde!" passes, and
        // "abcdef!" fails because it has no uppercase letter.
        val reg = "^(?=.*[a-z])(?=.*[${'$'}@${'$'}#!%*?&])(?=.*[A-Z]).{6,}\$"
        val pattern = Pattern.compile(reg)
        val matcher = pattern.matcher(etPassword.text)
        return matcher.matches()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Signing in from the login screen makes this form unnecessary, so it closes.
            42 -> if (resultCode == Activity.RESULT_OK) finish()
        }
    }

    companion object {
        fun startCreateAccount(c: Activity) {
            c.startActivity(Intent(c, CreateAccountActivity::class.java))
            // This must follow startActivity to apply the slide animation to this launch.
            c.overridePendingTransition(R.anim.bottom_in, R.anim.top_out)
        }
    }
}
