/*
 * Moves CityPickerShowRunnable onto the UI thread, so it can be scheduled from any thread.
 */
package fr.torrolix

internal class CityPickerUiThreadRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.runOnUiThread(CityPickerShowRunnable(activity))
    }
}
