/*
 * Clears any Blurry overlay already on the drawer and then applies a fresh asynchronous blur. A
 * failed blur is only logged.
 */
package fr.torrolix

import android.view.ViewGroup
import jp.wasabeef.blurry.Blurry

internal class BlurDrawerRunnable(private val flDrawer: ViewGroup, private val activity: MainActivity) : Runnable {

    override fun run() {
        // Deleting first keeps repeated runs from stacking blur layers on flDrawer.
        Blurry.delete(flDrawer)
        try {
            Blurry.with(activity).radius(40).sampling(12).async().onto(flDrawer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
