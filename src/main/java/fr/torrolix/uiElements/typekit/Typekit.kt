package fr.torrolix.uiElements.typekit

import android.content.Context
import android.graphics.Typeface

/**
 * Fonts from the assets, each loaded once.
 */
object Typekit {
    private val fonts = HashMap<String, Typeface>()

    @JvmStatic
    fun createFromAsset(c: Context, path: String): Typeface = fonts.getOrPut(path) { Typeface.createFromAsset(c.assets, path) }
}
