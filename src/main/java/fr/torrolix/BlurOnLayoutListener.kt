/*
 * Blurs the background container once, after its first layout pass, when the view has a measured
 * size for Blurry to capture.
 */
package fr.torrolix

import android.view.ViewGroup
import android.view.ViewTreeObserver
import jp.wasabeef.blurry.Blurry

/**
 * Blur de flBGContainer
 */
internal class BlurOnLayoutListener(private val flBGContainer: ViewGroup, private val activity: MainActivity) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Unregisters the listener before blurring so later layout passes don't blur the container
        // again.
        flBGContainer.viewTreeObserver.removeGlobalOnLayoutListener(this)
        // Any exception from Blurry is only printed, which leaves the container unblurred rather
        // than crashing the activity.
        try {
            Blurry.with(activity)
                    .sampling(8)
                    .radius(15)
                    .onto(flBGContainer)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
