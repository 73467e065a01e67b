/*
 * Shows a subscription offer screen and drives the in-app purchase flow from it. onCreate binds
 * the views and picks promo or standard artwork from BillingHelper.promotionAvailable. It then
 * subscribes to BillingHelper's purchase and error streams and adds each subscription to
 * disposables. A completed purchase is stored, then either the logged-in user's session is
 * restored or account creation is launched, and the screen finishes. Login is started for result
 * with request code 42, and a RESULT_OK reply to that code closes the screen.
 */
package fr.torrolix.iap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import fr.torrolix.R
import fr.torrolix.articleDetail.WebViewActivity
import fr.torrolix.beans.App
import fr.torrolix.beans.user.User
import fr.torrolix.contact.ContactUsActivity
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.AnalyticsReporter
import fr.torrolix.helpers.BillingHelper
import fr.torrolix.helpers.bindView
import fr.torrolix.helpers.Helper
import fr.torrolix.helpers.StorageHelper
import fr.torrolix.uiElements.span
import fr.torrolix.uiElements.dialogs.NMDialog
import fr.torrolix.user.CreateAccountActivity
import fr.torrolix.user.UserLoginActivity
import io.reactivex.functions.Consumer
import com.android.billingclient.api.BillingClient

class OfferIAPActivity : NMActivity() {

    /**
     * These views are bound through bindView and are only read inside onCreate, after
     * setContentView has set the layout.
     */
    val ivClose : ImageView by bindView(R.id.ivClose)
    val ivFree : ImageView by bindView(R.id.ivFree)
    val vOffer : View by bindView(R.id.vOffer)
    val tvSubscribe : TextView by bindView(R.id.tvSubscribe)
    val tvLogin : TextView by bindView(R.id.tvLogin)
    val vLine : View by bindView(R.id.vLine)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_iap)

        //Analytics
        AnalyticsReporter.reportAction(this, AnalyticsReporter.IAP, null)

        //Views setup
        tvLogin.text = span {
            bold {
                +getString(R.string.offer_login)
            }
        }.build()

        vLine.background = Helper.nmPlusGradient(this)

        ivClose.setOnClickListener {
            onBackPressed()
        }
        vOffer.setOnClickListener {
            WebViewActivity.start(this, App.getConfig(this).cgvUrl, resources.getString(R.string.menu_cgv))
        }

        // The button background and the image below both read promotionAvailable once, at
        // creation, so they switch together; a later change of the flag does not refresh them.
        tvSubscribe.setBackgroundResource(
            if (BillingHelper.promotionAvailable)
                R.drawable.rounded_corners_promo_36
            else
                R.drawable.rounded_corners_accent_36
        )
        ivFree.setImageResource(
            if (BillingHelper.promotionAvailable)
                R.drawable.offre_speciale
            else
                R.drawable.subscribe_offer
        )

        //Billing setup
        disposables.add(
            BillingHelper.purchaseSubject.subscribe(
                Consumer { purchase ->
                    StorageHelper.with(this).storePurchase(purchase)
                    // A logged-in user has the session restored first; onUserStateChanged only
                    // receives true, and the screen only finishes, once restoreSession's callback
                    // runs.
                    if(App.user != null) {
                        User.restoreSession(this) {
                            App.onUserStateChanged.onNext(true)
                            finish()
                        }
                    }
                    else
                    {
                        //User not yet login : show him create account screen.
                        StorageHelper.with(this).storeSync(false)
                        CreateAccountActivity.startCreateAccount(this)
                        finish()
                    }
                },
                Consumer { err -> err.printStackTrace() }
            )
        )

        disposables.add(
            BillingHelper.errorSubject.subscribe(
                Consumer { error ->
                    if (error.responseCode == BillingClient.BillingResponseCode.ERROR) {
                        Log.e("Billing", error.debugMessage)
                        NMDialog.showDialog(supportFragmentManager,
                            getString(R.string.billing_error_title),
                            getString(R.string.error_view_text), R.string.ok, -1,
                            object : NMDialog.NMDialogListener {
                                // Both callbacks are empty, so the dialog only informs and
                                // triggers no follow-up action.
                                override fun onPositive() {}
                                override fun onNegative() {}
                            })
                    }
                },
                Consumer { err -> err.printStackTrace() }
            )
        )

        tvSubscribe.setOnClickListener{
            BillingHelper.subscribe(this)
        }

        tvLogin.setOnClickListener {
            // Request code 42 must match the check in onActivityResult, or a successful login
            // would leave this screen open.
            UserLoginActivity.startUserLogin(this, 42)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled login, leaves the offer screen showing.
        if (requestCode == 42 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    //Animation
    override fun onBackPressed() {
        super.onBackPressed()
        // This animation pair reverses the bottom_in/top_out transition that start uses to open
        // the screen.
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out)
    }



    companion object {

        fun start(c: Activity) {
            // The cast throws ClassCastException if the caller is not an NMActivity. When isNM()
            // is false, the caller gets the contact screen instead of the offer.
            if ((c as NMActivity).isNM()) {
                c.startActivity(Intent(c, OfferIAPActivity::class.java))
                c.overridePendingTransition(R.anim.bottom_in, R.anim.top_out)
            } else {
                ContactUsActivity.start(c, true)
            }
        }

    }
}
