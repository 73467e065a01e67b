/*
 * A reusable (Throwable) -> Unit error callback that only prints the stack trace.
 */
package fr.torrolix

/**
 * Print error
 */
internal object PrintStackTraceFunction : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) {
        e.printStackTrace()
    }
}
