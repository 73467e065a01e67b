/*
 * Shows a promotion screen for another app. Tapping the image opens that app's store page, and the
 * close button backs out. The background colour and the close icon are both picked by the same
 * monacomatin string test, so they stay matched.
 */
package fr.torrolix

import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import fr.torrolix.elements.NMActivity
import fr.torrolix.helpers.Helper
import fr.torrolix.helpers.bindView

class NewAppActivity : NMActivity() {

    /**
     * These views come from the bindView delegate, so read them only after setContentView has run
     * in onCreate.
     */
    val container: ConstraintLayout by bindView(R.id.container)
    val ivClose: ImageView by bindView(R.id.ivClose)
    val iv: ImageView by bindView(R.id.iv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_app)

        // The white background goes with the black close icon below, and the primary colour goes
        // with the default icon.
        container.setBackgroundColor(if ("fr.torrolix.monacomatin".contains("monacomatin")) {
            Color.WHITE
        } else {
            ContextCompat.getColor(this, R.color.colorPrimary)
        })

        iv.setImageResource(R.drawable.pop_new_app)

        ivClose.setImageResource(if ("fr.torrolix.monacomatin".contains("monacomatin")) {
            R.drawable.ic_close_black
        } else {
            R.drawable.ic_close
        })

        // The close button reuses back-press handling to leave the screen.
        ivClose.setOnClickListener { onBackPressed() }
        // The image opens a fixed Play Store listing through Helper.openURL.
        iv.setOnClickListener { Helper.openURL(this, "https://play.google.com/store/apps/details?id=fr.torrolix.nicematin") }
    }
}
