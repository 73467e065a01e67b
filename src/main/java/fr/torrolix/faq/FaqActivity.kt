/*
 * Hosts the FAQ screens in a navigation host and runs a custom toolbar that swaps its back and
 * close buttons to match the current destination. onCreate inflates the layout before anything
 * touches the lazy navController or the bound views. It then registers a destination listener that
 * calls handleActions on every change. The companion start and the onBackPressed override use
 * mirrored animation pairs for opening and closing.
 */
package fr.torrolix.faq

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.transition.Fade
import androidx.transition.TransitionManager
import fr.torrolix.R
import fr.torrolix.helpers.Helper
import fr.torrolix.helpers.bindView

class FaqActivity : AppCompatActivity() {
    /**
     * Resolved on first use from the fragment with id nav_host_fragment, so it must not be read
     * before setContentView has inflated that fragment.
     */
    val navController: NavController by lazy {
        val nhf = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        nhf.navController
    }
    val clToolbar by bindView<ConstraintLayout>(R.id.clToolbar)
    val ivBack by bindView<ImageView>(R.id.ivBack)
    val ivClose by bindView<ImageView>(R.id.ivClose)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        setSupportActionBar(findViewById(R.id.toolbar))

        with(navController) {
            addOnDestinationChangedListener {
                    _, _, _ ->
                val detailElement = navController.currentDestination?.id == R.id.faqDetail
                handleActions(detailElement)
            }
        }

        Helper.setColorFilter(ivBack,  ContextCompat.getColor(this, R.color.colorAccent))
        ivBack.setOnClickListener {
            // Pops only the navigation back stack, going from the detail to the previous FAQ
            // destination without leaving the activity.
            navController.popBackStack()
        }

        ivClose.setOnClickListener {
            onBackPressed()
        }
    }

    // Back arrow on the detail screen, close button everywhere else
    fun handleActions(showBack: Boolean) {
        // Fades both buttons' visibility change over 200 ms, scoped to the toolbar layout.
        TransitionManager.beginDelayedTransition(
            clToolbar,
            Fade().apply { duration = 200 }
        )

        // INVISIBLE rather than GONE keeps each button's space, so the toolbar does not shift when
        // they swap.
        ivBack.visibility = if (!showBack) View.INVISIBLE else View.VISIBLE
        ivClose.visibility = if (!showBack) View.VISIBLE else View.INVISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the default back handling so this pair replaces the default animation; it
        // mirrors the pair used in start.
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out)
    }

    companion object {
        fun start(c: Activity) {
            c.startActivity(Intent(c, FaqActivity::class.java))
            // Applied to the calling activity right after startActivity, so the FAQ opens with
            // this animation instead of the default one.
            c.overridePendingTransition(R.anim.bottom_in, R.anim.top_out)
        }
    }
}
