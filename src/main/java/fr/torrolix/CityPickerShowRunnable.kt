/*
 * Makes the activity's city container visible. It must run on the UI thread.
 */
package fr.torrolix

import android.view.View

internal class CityPickerShowRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.flCity.visibility = View.VISIBLE
    }
}
