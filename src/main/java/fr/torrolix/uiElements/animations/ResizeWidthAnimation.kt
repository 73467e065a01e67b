/*
 * Linearly moves layoutParams.width from the width measured at construction to the target width,
 * and requests a new layout on every frame.
 */
package fr.torrolix.uiElements.animations

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Takes a view from its current width to the target width.
 */
class ResizeWidthAnimation(private val view: View, private val width: Int) : Animation() {
    /**
     * Read when the animation is created, so create it after the view has been laid out; a view
     * not yet measured has width 0.
     */
    private val startWidth = view.width

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        view.layoutParams.width = (startWidth + (width - startWidth) * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun willChangeBounds() = true
}
