/*
 * Wraps a Runnable; process runs it on the caller's thread.
 */
package jobs

class JobItem(private val body: Runnable) {
    fun process() = body.run()
}
