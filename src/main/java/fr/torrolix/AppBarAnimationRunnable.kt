/*
 * Wraps MainActivity.animateAppBarLayout in a Runnable so it can be posted or scheduled for later.
 */
package fr.torrolix

internal class AppBarAnimationRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.animateAppBarLayout()
    }
}
