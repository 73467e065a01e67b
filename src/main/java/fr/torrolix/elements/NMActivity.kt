package fr.torrolix.elements

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import fr.torrolix.helpers.StorageHelper
import io.reactivex.disposables.CompositeDisposable

open class NMActivity : AppCompatActivity() {
    val disposables = CompositeDisposable()

    fun hideKeyboard() {
        val v = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * This build sells the subscription in the app.
     */
    fun isNM() = true

    /**
     * True once: the new app's promo screen shows a single time.
     */
    fun canShowNewApp(): Boolean {
        val storage = StorageHelper.with(this)
        if (storage.newAppShowed()) return false
        storage.setNewAppShowed()
        return true
    }
}
