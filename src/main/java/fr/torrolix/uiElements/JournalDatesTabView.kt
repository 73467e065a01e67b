/*
 * Each populate call rebuilds the children: one equal-width TextView per date in edition.dates,
 * labelled with a French day abbreviation and the day of the month. A tap recolours the tabs
 * through select, then tells the listener if one is set. The initial selection of the last date is
 * only coloured; the listener is not told about it.
 */
package fr.torrolix.uiElements

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import fr.torrolix.R
import fr.torrolix.beans.newspaper.NewsPaper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One tab per date of an edition, the last one selected.
 */
class JournalDatesTabView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface JournalDatesTabListener {
        fun onDateChanged(date: Date)
    }

    private var listener: JournalDatesTabListener? = null

    fun setListener(listener: JournalDatesTabListener) {
        this.listener = listener
    }

    fun populate(edition: NewsPaper) {
        removeAllViews()
        edition.dates.forEachIndexed { i, date ->
            val tab = TextView(context)
            // The pattern EEE d gives the short weekday name, then the day of the month without
            // zero padding.
            tab.text = SimpleDateFormat("EEE d", Locale.FRANCE).format(date)
            tab.gravity = Gravity.CENTER
            tab.setPadding(0, 16, 0, 16)
            tab.setOnClickListener {
                select(i)
                listener?.onDateChanged(date)
            }
            addView(tab, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // With no dates the index is -1, which matches no tab, so every tab keeps the primary
        // colour.
        select(edition.dates.size - 1)
    }

    private fun select(index: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(context, if (i == index) R.color.colorAccent else R.color.colorPrimary))
        }
    }
}
