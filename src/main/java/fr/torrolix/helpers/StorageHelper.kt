/*
 * Wraps one private SharedPreferences file named storage with typed getters and setters, and every
 * write goes through apply(), which saves in the background. The purchase token and the
 * purchase_sync flag work as a pair: shouldCreateAccount reads both and clearPurchase removes
 * both. The other keys hold the account token, a cached config JSON string, one-shot flags for
 * screens already shown, the time the subscription bar was last shown, and the set of read article
 * ids.
 */
package fr.torrolix.helpers

import android.content.Context
import com.android.billingclient.api.Purchase

/**
 * What the app keeps between launches, in SharedPreferences.
 */
class StorageHelper private constructor(c: Context) {
    private val prefs = c.getSharedPreferences("storage", Context.MODE_PRIVATE)

    companion object {
        @JvmStatic
        fun with(c: Context) = StorageHelper(c)
    }

    fun storePurchase(purchase: Purchase) = prefs.edit().putString("purchase", purchase.purchaseToken).apply()

    fun storedPurchase(): String? = prefs.getString("purchase", null)

    /**
     * Removing the sync flag as well makes purchaseSync false again, so a purchase stored later
     * starts out unsynced.
     */
    fun clearPurchase() = prefs.edit().remove("purchase").remove("purchase_sync").apply()

    fun purchaseSync() = prefs.getBoolean("purchase_sync", false)

    fun storeSync(sync: Boolean) = prefs.edit().putBoolean("purchase_sync", sync).apply()

    /**
     * A purchase that no account holds yet.
     */
    fun shouldCreateAccount() = storedPurchase() != null && !purchaseSync()

    fun getLastSubBarShowed() = prefs.getLong("last_sub_bar", 0)

    /**
     * Stores milliseconds since the epoch. Until this is first called, getLastSubBarShowed returns
     * its default of 0.
     */
    fun storeLastSubBarShowed() = prefs.edit().putLong("last_sub_bar", System.currentTimeMillis()).apply()

    fun dialogPrefsShowed() = prefs.getBoolean("dialog_prefs", false)

    fun setDialogPrefsShowed() = prefs.edit().putBoolean("dialog_prefs", true).apply()

    fun newAppShowed() = prefs.getBoolean("new_app", false)

    fun setNewAppShowed() = prefs.edit().putBoolean("new_app", true).apply()

    fun token(): String? = prefs.getString("token", null)

    fun storeToken(token: String?) = prefs.edit().putString("token", token).apply()

    fun savedConfig(): String? = prefs.getString("config", null)

    fun storeConfig(json: String) = prefs.edit().putString("config", json).apply()

    fun isArticleRead(id: String) = prefs.getStringSet("read", emptySet())!!.contains(id)

    /**
     * Builds a new set from the stored one plus the id instead of changing the returned set in
     * place. Adding an id that is already there leaves the set as it was.
     */
    fun setArticleRead(id: String) = prefs.edit().putStringSet("read", prefs.getStringSet("read", emptySet())!! + id).apply()
}
