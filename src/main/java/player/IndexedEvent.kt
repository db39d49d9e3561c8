/*
 * An event type at a queue index, as taken in by EventQueue.deliver.
 */
package player

class IndexedEvent(
    @JvmField val index: Int,
    @JvmField val type: Int,
)
