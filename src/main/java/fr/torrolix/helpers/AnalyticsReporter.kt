/*
 * Sends screen views and user actions to Firebase Analytics. Screen views also go to App.tracker
 * when it is set. Each reportAction overload first stamps the user's login status as a user
 * property. It then logs an event named after the category, with a bundle built by getParams.
 * Every entry point requires a non-null activity and throws on null.
 */
package fr.torrolix.helpers

import android.app.Activity
import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import fr.torrolix.beans.App
import fr.torrolix.beans.articles.Article

object AnalyticsReporter {

    /**
     * Each value is sent exactly as written when used as a screen name or category; only action
     * and label strings are rewritten, with spaces turned into underscores by getParams.
     */
    const val MOBILEREPORTER = "REPORTER"
    const val NEWSPAPERHOME = "ACCUEIL PDF"
    const val NEWSPAPERPLAYER= "LISEUSE PDF"
    const val SUBSCRIBERARTICLEBROWSER = "OA"
    const val SUBSCRIBEROPENARTICLE = "consultation article OA"
    const val SUBSCRIBERPANELINFO = "OA LISTE ARTICLES CANARD"
    const val SUBSCRIBERARTICLESWITCHER = "OA LISTE ARTICLES"
    const val SUBSCRIBERARTICLE = "OA ARTICLE"
    const val SUBSCRIBERSAVEDARTICLES = "OA ARTICLES SAUVEGARDES"
    const val SUBSCRIBEREDITIONSELECT = "OA CHOIX EDITION"
    const val ARTICLE = "ARTICLE"
    const val LIVE = "LIVE"
    const val SLIDE = "slide"
    const val MYNEWS = "ACCUEIL ACTU"
    const val MYNEWSSETTINGS = "PARAMETRAGE ACTU"
    const val CITY = "ACCUEIL LOCALITE"
    const val THEMATIC = "ACCUEIL THEMATIQUE"
    const val CONNECTION = "CONNEXION"
    const val ACCOUNT = "MON COMTPE"
    const val IAP = "interface_abonnement"

    const val MENU = "MENU"
    const val SWIPE = "swipe"
    const val SWIPEBACKLIVE = "swipe_retour_live"
    const val LOADDFP = "chargement DFP"
    const val LOADDFPERROR = "chargement DFP erreur"
    const val LOADCONFFEED = "chargement configuration + feed"
    const val PLAYVIDEO = "lecture_video"
    const val CONNECT = "connexion"
    const val GOCONNECT = "access_connexion"
    const val PAUSEVIDEO = "pause_video"
    const val LOADTOTAL = "chargement global"
    const val TAPDISCONNECT = "deconnexion"
    const val GOACCOUNT = "access_mon_compte"
    const val GOCITYFILTER = "access_mon_actu"
    const val GOSUBSCRIBE = "access_abonnement"
    const val TEMPOA = "ACCUEIL ABONNES ATTENTE"
    const val TAPBACK = "click_retour"
    const val SHARE = "partage_social"
    const val TAPHEAD = "click_une"
    const val TAPCITY = "click_localite"
    const val TAPARROW = "click_fleche"
    const val TAPTITLE = "click_titre"
    const val TAPTAG = "click_tag"
    const val TAPPICTURE = "click_photo"
    const val READLIST = "consultation_liste"
    const val READARTICLE = "consultation_article"
    const val ACTIONRA = "ra"
    const val TAPBUTTON = "click_bouton"
    const val TAPARTICLENUMBER = "click num article"
    const val TAPINTERESTED = "click interet"
    const val TAPNOTINTERESTED = "click non interet"
    const val TAPREADLATER = "click lire plus tard"
    const val TAPCHEVRON = "click chevron"

    @JvmStatic fun reportScreen(c: Activity?, screen: String?, a: Article?) {
        with(c!!) {
            // Logs the standard screen view event, with the given name as screen name and the
            // activity's runtime class as screen class.
            FirebaseAnalytics.getInstance(this).logEvent(
                FirebaseAnalytics.Event.SCREEN_VIEW, bundleOf(
                    FirebaseAnalytics.Param.SCREEN_NAME to screen,
                    FirebaseAnalytics.Param.SCREEN_CLASS to this.javaClass.toString()
                )
            )

            // When App.tracker is null only the Firebase event is sent; otherwise a hit is built
            // for the screen, carries the article id and title as custom data when an article is
            // given, and is sent with sendView.
            if (App.tracker != null) {
                val hit = App.tracker.Screens().add(screen)
                a?.let {
                    hit.CustomObjects().add(
                        mapOf(
                            "article_id" to a.id,
                            "article_title" to a.title
                        )
                    )
                }
                hit.sendView()
            }
        }
    }

    @JvmStatic fun reportAction(c: Activity?, category: String?, action: String?) {
        with(c!!) {
            // Refreshes the login status property before logging, so it follows App.user at the
            // moment of each call.
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this).setUserProperty()
            // category must be non-null because it becomes the event name; no label is sent and
            // the value defaults to 0.
            firebaseAnalytics.logEvent(category!!, getParams(action, null, 0))
        }
    }

    @JvmStatic fun reportAction(c: Activity?, category: String?, value: Int) {
        with(c!!) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this).setUserProperty()
            // Sends only a value; the bundle has no action or label keys.
            firebaseAnalytics.logEvent(category!!, getParams(null, null, value))
        }
    }

    @JvmStatic fun reportAction(c: Activity?, category: String?, action: String?, label: String?) {
        with(c!!) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this).setUserProperty()
            firebaseAnalytics.logEvent(category!!, getParams(action, label, 0))
        }
    }

    @JvmStatic fun reportAction(c: Activity?, category: String?, action: String?, label: String?, value: Int) {
        with(c!!) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this).setUserProperty()
            firebaseAnalytics.logEvent(category!!, getParams(action, label, value))
        }
    }

    /**
     * Returns the same instance through apply so callers can chain logEvent; the two-argument call
     * inside is Firebase's own setUserProperty, not this extension.
     */
    private fun FirebaseAnalytics.setUserProperty() = this.apply {
        val value = if (App.user == null) {
            "déconnecté"
        } else {
            "connecté"
        }
        setUserProperty("statut_utilisateur", value)
    }

    /**
     * Builds the event parameters. action and label are added only when non-null, with each space
     * replaced by an underscore, so "click lire plus tard" becomes "click_lire_plus_tard". value
     * is always present, so the overloads without one send 0.
     */
    private fun getParams(action: String?, label: String?, value: Int): Bundle {
        return Bundle().apply {
            action?.let { putString("action", action.replace(" ".toRegex(), "_")) }
            label?.let { putString("label", label.replace(" ".toRegex(), "_")) }
            putInt("value", value)

            // Writes the whole bundle to logcat under the Analytics tag for every event.
            Log.d("Analytics", toString())
        }
    }
}
