/*
 * Adapts a Kotlin lambda to Runnable, calling it and discarding its return value.
 */
package season.ironbranch

internal class InvokeRunnable(private val action: () -> Any?) : Runnable {
    override fun run() {
        action()
    }
}
