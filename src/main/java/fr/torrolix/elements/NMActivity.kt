package fr.torrolix.elements

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import fr.torrolix.R
import fr.torrolix.helpers.StorageHelper
import io.reactivex.disposables.CompositeDisposable

open class NMActivity : AppCompatActivity() {
    val disposables = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * The plain screen: a header with the title and a close icon, then the screen's content.
     */
    fun setSimpleContent(title: CharSequence?) {
        setContentView(R.layout.activity_simple)
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<View>(R.id.ivClose).setOnClickListener { finish() }
    }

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
