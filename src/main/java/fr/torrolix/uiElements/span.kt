/*
 * Collects text in one SpannableStringBuilder. bold records the length before running its block
 * and spans everything the block appended, so nested calls stack their spans. build returns the
 * live builder itself.
 */
package fr.torrolix.uiElements

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan

/**
 * Builds styled text: span { bold { +"text" } }.build()
 */
class SpanBuilder {
    private val text = SpannableStringBuilder()

    operator fun String.unaryPlus() {
        text.append(this)
    }

    fun bold(block: SpanBuilder.() -> Unit) {
        val start = text.length
        block()
        text.setSpan(StyleSpan(Typeface.BOLD), start, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun build(): CharSequence = text
}

fun span(block: SpanBuilder.() -> Unit) = SpanBuilder().apply(block)
