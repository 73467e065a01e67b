/*
 * Wraps the Play Billing client in one shared object for a single subscription product. setup
 * builds the client and connects, and once connected it loads the product's details, which then
 * refreshes whether an acknowledged subscription exists. subscribe opens the purchase screen with
 * the cached details, and new purchases come back through the listener, which acknowledges them.
 * Results go out through the Rx subjects and the LiveData, and every non-OK result is logged and
 * sent to errorSubject. setup must run before any other method, because client is lateinit.
 */
package fr.torrolix.helpers

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import fr.torrolix.elements.NMActivity
import io.reactivex.subjects.PublishSubject

object BillingHelper {

    /**
     * Set true only when setup reports OK, and set false again when the service disconnects.
     */
    var isAvailable: Boolean = false

    lateinit var client: BillingClient

    var skuDetailsLiveData: MutableLiveData<SkuDetails?> = MutableLiveData(null)

    /**
     * Each assignment is also pushed into skuDetailsLiveData through setValue, which LiveData only
     * accepts on the main thread.
     */
    var subSkuDetail: SkuDetails? = null
        set(value) {
            field = value
            skuDetailsLiveData.value = value
        }

    /**
     * Holds the result of the latest queryPurchases and stays false until one succeeds.
     */
    var subscribed: Boolean = false

    /**
     * PublishSubject keeps no earlier values, so observers only see what is emitted after they
     * subscribe.
     */
    val subscribedSubject: PublishSubject<Boolean> = PublishSubject.create()
    val purchaseSubject: PublishSubject<Purchase> = PublishSubject.create()
    val errorSubject: PublishSubject<BillingResult> = PublishSubject.create()

    /**
     * Purchases are only handled when the update result is OK, and a null list is skipped.
     */
    val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        handleBillingResult(billingResult) {
            purchases?.forEach { handlePurchase(it) }
        }
    }

    // introductory offers are never shown for this application id
    val promotionAvailable: Boolean
        get() = subSkuDetail?.introductoryPrice?.isNotEmpty() == true && "fr.torrolix.monacomatin".contains("monacomatin") != true


    // connecting
    fun setup(activity: NMActivity) {
        client = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                handleBillingResult(billingResult) {
                    isAvailable = true
                    querySkuDetails(activity)
                }
            }
            override fun onBillingServiceDisconnected() {
                isAvailable = false
                Log.d("BillingIAP", "onBillingSetupFinished")
            }
        })
    }

    // queryDetails
    fun querySkuDetails(activity: NMActivity) {
        val skus = ArrayList<String>()
        skus.add("android.mm.subscription.num")
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skus).setType(BillingClient.SkuType.SUBS)
        client.querySkuDetailsAsync(builder.build()) { billingResult, skuDetailsList ->
            queryPurchases(activity)
            // A null or empty list leaves subSkuDetail null, and subscribe then reports an error.
            handleBillingResult(billingResult) { subSkuDetail = skuDetailsList?.firstOrNull() }
        }
    }

    fun queryPurchases(c: Context) {
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build()) { result, purchasesList ->
            handleBillingResult(result) {
                // Only acknowledged purchases of this product count, so a purchase still waiting
                // for acknowledgement reads as not subscribed.
                val purchase: Purchase? = purchasesList.find { it.products.contains("android.mm.subscription.num") && it.isAcknowledged }
                // If a purchase is found and purchaseSync() is false, it is stored. If one is
                // found and the flag is true, nothing is written. If none is found and the flag is
                // true, the stored purchase is cleared.
                if (purchase != null && !StorageHelper.with(c).purchaseSync())
                    StorageHelper.with(c).storePurchase(purchase)
                else if (purchase == null) {
                    val b = StorageHelper.with(c).purchaseSync()
                    if (b) StorageHelper.with(c).clearPurchase()
                }

                subscribed = purchase != null
                subscribedSubject.onNext(subscribed)
            }
        }

    }

    // subscribe
    fun subscribe(activity: NMActivity) {
        if (subSkuDetail != null) {
            val params = BillingFlowParams.newBuilder()
                .setSkuDetails(subSkuDetail!!)
                .build()
            // The returned result only says whether the flow started; the purchase itself arrives
            // through purchasesUpdatedListener.
            val result = client.launchBillingFlow(activity, params)
            handleBillingResult(result) { }
        } else {
            // Builds an ERROR result so observers learn the flow could not start before the
            // details loaded.
            errorSubject.onNext(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build())
        }
    }

    fun handleBillingResult(billingResult: BillingResult, onSuccess: () -> Unit) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            onSuccess()
        } else {
            Log.d("BillingIAP", "Code : ${billingResult.responseCode} Message : ${billingResult.debugMessage}")
            errorSubject.onNext(billingResult)
        }
    }

    fun handlePurchase(purchase: Purchase) {
        // Pending or already acknowledged purchases are skipped, and purchaseSubject emits only
        // after acknowledgement succeeds.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val builder = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
            client.acknowledgePurchase(builder.build()) { billingResult ->
                handleBillingResult(billingResult) {
                    purchaseSubject.onNext(purchase)
                }
            }
        }
    }

}
