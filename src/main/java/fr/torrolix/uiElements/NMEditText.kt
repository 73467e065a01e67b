/*
 * Builds, in code, an AppCompatEditText stacked above a TextView used for errors. Callers read the
 * typed text through text and toggle the error line with showError and hideError. The error line
 * starts hidden.
 */
package fr.torrolix.uiElements

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import fr.torrolix.R

/**
 * A text field with its error line under it. android:hint and android:inputType apply to the
 * field.
 */
class NMEditText(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val et = AppCompatEditText(context)
    private val tvError = TextView(context)

    init {
        orientation = VERTICAL
        // obtainStyledAttributes returns values in the order of this array, so index 0 is the hint
        // and index 1 the input type. The array must stay sorted by attribute id for the lookup to
        // work.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint, android.R.attr.inputType))
        et.hint = a.getText(0)
        // Without android:inputType the field falls back to plain text input.
        et.inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT)
        a.recycle()
        tvError.setTextColor(ContextCompat.getColor(context, R.color.error_color))
        tvError.visibility = View.GONE
        addView(et, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(tvError)
    }

    val text: String
        get() = et.text.toString()

    fun showError(@StringRes res: Int) {
        tvError.setText(res)
        tvError.visibility = View.VISIBLE
    }

    fun hideError() {
        tvError.visibility = View.GONE
    }
}
