/*
 * Exercises log-in, account creation, log-out and session restore through the real activities,
 * against the stub server that AppTest starts. A test first stores a canned answer in routes under
 * a path. It then types into the NMEditText fields and clicks submit, and reads the form body the
 * app sent with request. Finally it calls waitUntil so the asynchronous answer can change
 * App.user, the token in StorageHelper, or the screen. AppTest sets App.user to null before each
 * test, so every check on App.user starts from no user.
 */
package fr.torrolix

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.android.billingclient.api.Purchase
import fr.torrolix.beans.App
import fr.torrolix.beans.user.User
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.uiElements.NMEditText
import fr.torrolix.user.CreateAccountActivity
import fr.torrolix.user.UserActivity
import fr.torrolix.user.UserLoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AccountTest : AppTest() {
    /**
     * The server's answer for a successful log-in or creation; the log-out test also builds a User
     * from its inner "user" object.
     */
    private val user = """{"user": {"token": "t1", "email": "ana@exemple.fr", "firstname": "Ana", "lastname": "Durand"}}"""

    /**
     * Treats child 0 of an NMEditText as the EditText that receives text.
     */
    private fun type(et: NMEditText, text: String) = (et.getChildAt(0) as EditText).setText(text)

    /**
     * Treats child 1 as the field's error label: a visible label means the field's value was
     * rejected.
     */
    private fun hasError(et: NMEditText) = et.getChildAt(1).visibility == View.VISIBLE

    /**
     * One call is one submit attempt: all five fields are overwritten in this order, then submit
     * is clicked.
     */
    private fun fill(a: CreateAccountActivity, last: String, first: String, email: String, password: String, confirm: String) {
        type(a.etLastName, last)
        type(a.etFirstName, first)
        type(a.etEmail, email)
        type(a.etPassword, password)
        type(a.etPasswordConfirm, confirm)
        a.tvSubmit.performClick()
    }

    @Test
    fun logInAcceptedSetsTheUserAndSessionThenEndsOk() {
        routes["user/login"] = json(user)
        val states = ArrayList<Boolean>()
        // Every emitted state is recorded, so the last assertion can check that one log-in emits
        // exactly one true and nothing else.
        App.onUserStateChanged.subscribe { states.add(it) }
        val login = launch(UserLoginActivity::class.java)
        type(login.etEmail, "ana@exemple.fr")
        type(login.etPassword, "Secret!1")
        login.findViewById<View>(R.id.tvSubmit).performClick()
        // The body is form-encoded, so "@" becomes %40 and "!" becomes %21, and "Secret!1" goes
        // out as Secret%211; request blocks up to five seconds for it.
        assertEquals("email=ana%40exemple.fr&password=Secret%211", request("user/login").body.readUtf8())
        // The result code and App.user are only set after the answer is handled on the main
        // thread, so the checks below hold only once the screen finishes.
        waitUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertEquals("Ana", App.user.firstName)
        assertEquals("t1", StorageHelper.with(login).token())
        assertEquals(listOf(true), states)
    }

    @Test
    fun logInRefusedShowsTheServerMessageAndBadFieldsSendNothing() {
        routes["user/login"] = json("""{"message": "Adresse e-mail ou mot de passe incorrect"}""", 401)
        val login = launch(UserLoginActivity::class.java)
        type(login.etEmail, "pas-une-adresse")
        // Bad address and empty password: both fields must show an error. If this click had sent
        // anything, request("user/") below would return that earlier body and fail.
        login.findViewById<View>(R.id.tvSubmit).performClick()
        assertTrue(hasError(login.etEmail) && hasError(login.etPassword))
        type(login.etEmail, "ana@exemple.fr")
        type(login.etPassword, "faux")
        login.findViewById<View>(R.id.tvSubmit).performClick()
        // dialog waits for the NMDialog fragment, so this line also waits for the 401 answer to
        // arrive and be handled.
        assertEquals("Adresse e-mail ou mot de passe incorrect", shadowOf(dialog(login)).message.toString())
        assertEquals("email=ana%40exemple.fr&password=faux", request("user/").body.readUtf8())
        assertNull(App.user)
        assertFalse(login.isFinishing)
    }

    @Test
    fun createAccountSendsAStoredPurchaseAndShowsSuccess() {
        routes["user/create"] = json(user)
        val storage = StorageHelper.with(RuntimeEnvironment.getApplication())
        // A purchase stored before the screen opens; its purchaseToken p1 must be appended to the
        // creation body as purchase_token.
        storage.storePurchase(Purchase("""{"purchaseToken": "p1", "purchaseState": 1}""", "sig"))
        val create = launch(CreateAccountActivity::class.java)
        assertEquals(View.INVISIBLE, create.ivBack.visibility)
        fill(create, "Durand", "Ana", "ana@exemple.fr", "Secret!1", "Secret!1")
        assertEquals(
            "email=ana%40exemple.fr&password=Secret%211&lastname=Durand&firstname=Ana&purchase_token=p1",
            request("user/create").body.readUtf8(),
        )
        waitUntil { create.contentSuccess.visibility == View.VISIBLE }
        assertEquals("ana@exemple.fr", App.user.email)
        // After a successful creation the stored purchase counts as synced, and no account
        // creation is pending any more.
        assertTrue(storage.purchaseSync())
        assertFalse(storage.shouldCreateAccount())
    }

    @Test
    fun createAccountRefusedByTheServerShowsItsMessage() {
        routes["user/create"] = json("""{"message": "Cette adresse e-mail est déjà utilisée"}""", 409)
        val create = launch(CreateAccountActivity::class.java)
        fill(create, "Durand", "Ana", "ana@exemple.fr", "Secret!1", "Secret!1")
        assertEquals("Cette adresse e-mail est déjà utilisée", shadowOf(dialog(create)).message.toString())
        assertNull(App.user)
        assertEquals(View.GONE, create.contentSuccess.visibility)
    }

    @Test
    fun createAccountFieldRulesBlockSending() {
        val create = launch(CreateAccountActivity::class.java)
        // Rejected: "Al", "ana@", "abcdef", and a confirmation that differs by one letter.
        // Accepted: "Ana". On the next attempt "Ali" and "Abcde!" pass, but an empty confirmation
        // still fails.
        fill(create, "Al", "Ana", "ana@", "abcdef", "abcdeg")
        assertTrue(hasError(create.etLastName) && hasError(create.etEmail) && hasError(create.etPassword) && hasError(create.etPasswordConfirm))
        assertFalse(hasError(create.etFirstName))
        fill(create, "Ali", "Ana", "ana@exemple.fr", "Abcde!", "")
        assertTrue(hasError(create.etPasswordConfirm))
        assertFalse(hasError(create.etLastName) || hasError(create.etPassword) || hasError(create.etEmail))
        // No request at all over both attempts, and no dialog: the field rules alone stop the
        // submission.
        assertEquals(0, server.requestCount)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun logOutClearsTheUserAndTheMenuShowsLogInAgain() {
        // Logs in by setting the user directly, without going through the server.
        App.user = User(JSONObject(user).getJSONObject("user"))
        val main = startMain()
        // The adapter is captured before log-out; a different instance afterwards shows the drawer
        // menu was rebuilt.
        val menu = main.srv.rv.adapter
        val account = launch(UserActivity::class.java)
        assertEquals("Ana Durand\nana@exemple.fr", account.findViewById<android.widget.TextView>(R.id.tvText).text.toString())
        account.findViewById<View>(R.id.tvSubmit).performClick()
        assertNull(App.user)
        assertNull(StorageHelper.with(account).token())
        assertTrue(account.isFinishing)
        assertNotSame(menu, main.srv.rv.adapter)
    }

    @Test
    fun restoreSessionRefreshesTheUserFromTheSavedToken() {
        routes["user"] = json(user)
        StorageHelper.with(RuntimeEnvironment.getApplication()).storeToken("t1")
        var called = false
        User.restoreSession(RuntimeEnvironment.getApplication()) { called = true }
        // The saved token travels as a query parameter; the route key "user" still matches because
        // the dispatcher drops the query.
        assertEquals("user?token=t1", request("user").path!!.trimStart('/'))
        // The callback runs only after the answer is handled, so App.user is filled once this wait
        // returns.
        waitUntil { called }
        assertEquals("Durand", App.user.lastName)
    }
}
