/*
 * Drives the subscription offer screen through Robolectric and checks what follows from clicks and
 * purchases: dialogs, started activities, stored values and whether the screen closes. Purchases
 * are pushed into BillingHelper.purchaseSubject, a subject shared by every offer screen, so one
 * test checks that a destroyed screen no longer reacts to it. The tests that need a logged-in user
 * set App.user, store a token and give routes["user"] a canned reply before the purchase arrives.
 * Failed store calls are read from BillingHelper.errorSubject.
 */
package fr.torrolix

import android.app.Activity
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import fr.torrolix.articleDetail.WebViewActivity
import fr.torrolix.beans.App
import fr.torrolix.beans.user.User
import fr.torrolix.helpers.BillingHelper
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.iap.OfferIAPActivity
import fr.torrolix.user.CreateAccountActivity
import fr.torrolix.user.UserLoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OfferTest : AppTest() {
    /**
     * A single purchase reused by every test; its token "p1" is what the storage assertion expects
     * after a purchase made without a user.
     */
    private val purchase = Purchase("""{"productIds": ["android.mm.subscription.num"], "purchaseToken": "p1", "purchaseState": 1, "acknowledged": false}""", "sig")

    /**
     * Loads the config before launching, so any route or user a test needs must be set before this
     * call.
     */
    private fun offer(): OfferIAPActivity {
        loadConfig()
        return launch(OfferIAPActivity::class.java)
    }

    @Test
    fun withNoStoreSubscribingEndsInTheErrorDialog() {
        val offer = offer()
        offer.tvSubscribe.performClick()
        // With no store the subscribe tap ends in a dialog titled "Abonnement indisponible", and
        // BillingHelper.subscribed must stay false.
        assertEquals("Abonnement indisponible", shadowOf(dialog(offer)).title.toString())
        assertFalse(BillingHelper.subscribed)
    }

    @Test
    fun itsLinesOpenTheSalesTermsAndTheLogInThatClosesIt() {
        val offer = offer()
        offer.vOffer.performClick()
        assertEquals(base + "pages/cgv.html", assertStarted(offer, WebViewActivity::class.java).getStringExtra("url"))
        offer.tvLogin.performClick()
        // The login screen is started for a result with request code 42, and a RESULT_OK fed back
        // under that intent must finish the offer screen.
        val login = shadowOf(offer).nextStartedActivityForResult
        assertEquals(UserLoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(42, login.requestCode)
        shadowOf(offer).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertTrue(offer.isFinishing)
    }

    @Test
    fun aClosedOfferScreenNoLongerReactsToPurchases() {
        loadConfig()
        // A first offer screen runs its whole life and is destroyed before the second one is
        // launched; a single CreateAccountActivity in the list shows that only the live screen
        // reacted to the purchase.
        Robolectric.buildActivity(OfferIAPActivity::class.java).setup().pause().stop().destroy()
        val offer = launch(OfferIAPActivity::class.java)
        BillingHelper.purchaseSubject.onNext(purchase)
        assertEquals(listOf(CreateAccountActivity::class.java.name), startedClasses(offer))
    }

    @Test
    fun aPurchaseWithoutAUserLeadsToAccountCreation() {
        val offer = offer()
        BillingHelper.purchaseSubject.onNext(purchase)
        // Without a user the purchase token is stored and the account-creation flag is set before
        // CreateAccountActivity starts and the offer closes.
        assertEquals("p1", StorageHelper.with(offer).storedPurchase())
        assertTrue(StorageHelper.with(offer).shouldCreateAccount())
        assertStarted(offer, CreateAccountActivity::class.java)
        assertTrue(offer.isFinishing)
    }

    @Test
    fun aPurchaseWithAUserRestoresTheSessionThenCloses() {
        routes["user"] = json("""{"user": {"token": "t1", "email": "ana@exemple.fr", "subscribed": true}}""")
        App.user = User(JSONObject("""{"token": "t1", "email": "ana@exemple.fr"}"""))
        val offer = offer()
        // The token is stored after launch but before the purchase, so the "user" request made on
        // purchase carries it, as in user?token=t1.
        StorageHelper.with(offer).storeToken("t1")
        BillingHelper.purchaseSubject.onNext(purchase)
        assertEquals("user?token=t1", request("user").path!!.trimStart('/'))
        // The screen closes only once the reply has been handled, so the test polls instead of
        // asserting at once.
        waitUntil { offer.isFinishing }
        assertTrue(App.user.isSubscribed())
    }

    @Test
    fun withNoStoreAcknowledgingAPurchaseEndsInAnError() {
        val offer = offer()
        BillingHelper.setup(offer)
        val errors = ArrayList<BillingResult>()
        // The error listener is attached before handlePurchase so the failed acknowledgement is
        // caught, and it is disposed afterwards so it stops collecting errors from the shared
        // subject.
        val subscription = BillingHelper.errorSubject.subscribe { errors.add(it) }
        BillingHelper.handlePurchase(purchase)
        waitUntil { errors.isNotEmpty() }
        subscription.dispose()
        assertNotEquals(BillingClient.BillingResponseCode.OK, errors[0].responseCode)
        // After the failure the subscribe button is still shown, so the user can try again.
        assertEquals(View.VISIBLE, offer.tvSubscribe.visibility)
    }
}
