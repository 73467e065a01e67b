/*
 * Parses the account the API returns. Its companion handles login, account creation, session
 * restore and logout. Each path ends in App.user and the stored token: open sets both after login
 * or creation, restoreSession refreshes App.user from the stored token, and logout clears both and
 * emits false on onUserStateChanged. Subscriber editions are linked in server order so each knows
 * the one after it.
 */
package fr.torrolix.beans.user

import android.content.Context
import android.net.Uri
import fr.torrolix.beans.App
import fr.torrolix.beans.newspaper.NewsPaper
import fr.torrolix.beans.subscribers.SubscriberEdition
import fr.torrolix.helpers.JSONHelper
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.helpers.UrlHelper
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * The logged-in account, as the news API describes it. Only the server grants a subscription.
 */
class User(json: JSONObject) {
    /**
     * token and email are required. If either is missing, parsing throws and no User is built.
     */
    val token: String = json.getString("token")
    val email: String = json.getString("email")
    val lastName = JSONHelper.getString(json, "lastname")
    val firstName = JSONHelper.getString(json, "firstname")
    private val subscribed = JSONHelper.getBoolean(json, "subscribed")
    val defaultPreferences = JSONHelper.getInt(json, "default_preferences")
    private val subscriptions = JSONHelper.objects(json.optJSONArray("subscriptions")) { NewsPaper(it) }
    private val subscriberEditions =
        JSONHelper.objects(json.optJSONArray("subscriber_editions")) { SubscriberEdition(it) }.apply {
            // zipWithNext visits neighbours. For [A, B, C] it sets A.next = B and B.next = C, and
            // C.next stays null.
            zipWithNext { edition, next -> edition.next = next }
        }

    fun isSubscribed() = subscribed

    fun flattenSubscriptions(): List<NewsPaper> = subscriptions

    /**
     * null when the user has no subscription.
     */
    fun defaultEdition(): NewsPaper? = subscriptions.firstOrNull()

    /**
     * Scans from the end. For editions [A with 3 articles, B with 0], it returns A. It returns
     * null when every edition is empty or there are none.
     */
    fun lastReadableSubscriberEdition(): SubscriberEdition? = subscriberEditions.lastOrNull { it.articles.isNotEmpty() }

    interface UserLoginListener {
        fun onSuccess()

        fun onFailure(msg: String)
    }

    companion object {

        fun login(c: Context, email: String, password: String, listener: UserLoginListener) {
            // Sent as a form-encoded POST. On success, open stores the user and token.
            open(c, "user/login", FormBody.Builder().add("email", email).add("password", password).build(), listener)
        }

        /**
         * A purchase made before the account existed goes along with it, and is then synced.
         */
        fun createAccount(c: Context, email: String, password: String, lastName: String, firstName: String, listener: UserLoginListener) {
            val storage = StorageHelper.with(c)
            val body = FormBody.Builder().add("email", email).add("password", password).add("lastname", lastName).add("firstname", firstName)
            // A stored purchase is sent only while storage says an account should be created.
            // Otherwise no purchase token is added.
            val purchase = if (storage.shouldCreateAccount()) storage.storedPurchase() else null
            if (purchase != null) body.add("purchase_token", purchase)
            open(c, "user/create", body.build(), object : UserLoginListener {
                override fun onSuccess() {
                    // The purchase counts as synced only once the server has accepted an account
                    // created with its token.
                    if (purchase != null) storage.storeSync(true)
                    listener.onSuccess()
                }

                override fun onFailure(msg: String) = listener.onFailure(msg)
            })
        }

        /**
         * Refreshes App.user from the saved session, then calls back whatever the answer.
         */
        @JvmStatic
        fun restoreSession(c: Context, callback: () -> Unit) {
            val token = StorageHelper.with(c).token()
            // With no saved token, no request is made and the callback runs at once, with App.user
            // untouched.
            if (token == null) {
                callback()
                return
            }
            // Uri.encode keeps characters in the token from breaking the query string.
            UrlHelper.with(c).getJSON("user?token=" + Uri.encode(token), object : UrlHelper.UrlHelperListener {
                override fun onSuccess(json: JSONObject) {
                    try {
                        // On a parse failure App.user keeps its earlier value, and the callback
                        // still runs.
                        App.user = User(json.getJSONObject("user"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    callback()
                }

                // A network or HTTP failure keeps App.user and the stored token as they were.
                override fun onFailure(code: Int, message: String?, e: IOException?) = callback()
            })
        }

        fun logout(c: Context) {
            App.user = null
            StorageHelper.with(c).storeToken(null)
            // Emitted after both are cleared, so a subscriber reacting to false already sees no
            // user.
            App.onUserStateChanged.onNext(false)
        }

        private fun open(c: Context, path: String, body: FormBody, listener: UserLoginListener) {
            UrlHelper.with(c).handlePostRequest(path, body, object : UrlHelper.UrlHelperListener {
                override fun onSuccess(json: JSONObject) {
                    try {
                        // Parsed before anything is stored, so a malformed answer leaves App.user
                        // and the token unchanged and reports the parse error instead.
                        val user = User(json.getJSONObject("user"))
                        App.user = user
                        StorageHelper.with(c).storeToken(user.token)
                        listener.onSuccess()
                    } catch (e: JSONException) {
                        // An exception without a message is reported as an empty string.
                        listener.onFailure(e.message ?: "")
                    }
                }

                // Only the server message reaches the listener, as an empty string when absent.
                // The code and the exception are dropped.
                override fun onFailure(code: Int, message: String?, e: IOException?) = listener.onFailure(message ?: "")
            })
        }
    }
}
