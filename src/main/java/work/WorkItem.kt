/*
 * Wraps a Runnable; perform runs it on the caller's thread.
 */
package work

class WorkItem(private val body: Runnable) {
    fun perform() = body.run()
}
