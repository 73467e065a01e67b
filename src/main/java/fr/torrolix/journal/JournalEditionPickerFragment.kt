/*
 * Builds, in code, a full-screen column of text rows and reports taps to the hosting activity.
 * There is one row per edition from App.user.flattenSubscriptions(), then a close row. The host
 * must implement JournalEditionPickerLister, or the cast in onCreateView throws. previousSelected,
 * set by getInstance, is compared with each edition to choose the row drawn in bold accent colour.
 */
package fr.torrolix.journal

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import fr.torrolix.R
import fr.torrolix.beans.App
import fr.torrolix.beans.newspaper.NewsPaper

/**
 * Lists the user's editions over the screen, the one in use marked. The activity gets the picked
 * edition, or null when the picker is closed.
 */
class JournalEditionPickerFragment : Fragment() {

    interface JournalEditionPickerLister {
        fun onEditionPicked(edition: NewsPaper?)
    }

    var previousSelected: NewsPaper? = null

    companion object {
        fun getInstance(previous: NewsPaper) = JournalEditionPickerFragment().apply { previousSelected = previous }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val host = requireActivity() as JournalEditionPickerLister
        val list = LinearLayout(requireContext())
        list.orientation = LinearLayout.VERTICAL
        list.gravity = Gravity.CENTER
        // A clickable view takes the touches it receives, so taps on the empty space of the
        // overlay do not reach the views beneath it.
        list.isClickable = true
        // The value is ARGB with alpha EE, so the overlay is nearly opaque. toInt() is needed
        // because the hex literal is typed as a Long.
        list.setBackgroundColor(0xEE0F1C36.toInt())
        for (edition in App.user.flattenSubscriptions()) {
            val row = row(edition.display) { host.onEditionPicked(edition) }
            // The comparison uses equals, so the marked row follows NewsPaper's equality. If
            // nothing matches, or previousSelected is null, no row is marked.
            if (edition == previousSelected) {
                row.setTypeface(null, Typeface.BOLD)
                row.setTextColor(ContextCompat.getColor(requireContext(), R.color.accent_2))
            }
            list.addView(row)
        }
        // Added after the loop, so the close row always sits below every edition.
        list.addView(row(getString(R.string.close)) { host.onEditionPicked(null) })
        return list
    }

    private fun row(text: String, onClick: () -> Unit) = TextView(requireContext()).apply {
        this.text = text
        textSize = 18f
        setTextColor(Color.WHITE)
        // These padding values are raw pixels, not dp.
        setPadding(0, 24, 0, 24)
        setOnClickListener { onClick() }
    }
}
