/*
 * An FAQ entry built from JSON, with a question and an HTML answer. asHtml renders it as a small
 * HTML page. It is Parcelable so FaqListFragment can put it into a navigation bundle.
 */
package fr.torrolix.beans.faq

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.core.content.ContextCompat
import fr.torrolix.R
import org.json.JSONObject

class Question(val title: String, val answer: String) : Parcelable {
    constructor(json: JSONObject) : this(json.getString("question"), json.getString("answer"))

    /**
     * The question as a heading in the accent colour, then its answer, which is HTML already.
     */
    fun asHtml(c: Context): String {
        // The 0xFFFFFF mask drops the alpha byte, so the colour prints as six hex digits. For
        // example, 0xFF1E88E5 becomes "#1E88E5".
        val accent = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(c, R.color.colorAccent))
        // Only the title is escaped. The answer is inserted as markup.
        return "<html><body><h3 style=\"color:$accent\">${TextUtils.htmlEncode(title)}</h3><p>$answer</p></body></html>"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(answer)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Question> {
            // Reads the strings in the same order writeToParcel writes them.
            override fun createFromParcel(p: Parcel) = Question(p.readString()!!, p.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<Question>(size)
        }
    }
}
