/*
 * Runs the city picker animation and then the menu button animation, in that order.
 */
package fr.torrolix

internal class CityPickerAnimationRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.animateCityPicker(true, false)
        activity.animateMenuBtn()
    }
}
