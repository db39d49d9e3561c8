package media

import player.IndexedEvent

/**
 * Events go through the holder's handler: enqueue posts a task there, deliver takes an event in
 * (one pending fewer), dispatch makes an index current.
 */
class EventQueue(@JvmField val handlerHolder: Any) {
    @JvmField
    var pendingCount = 0

    @JvmField
    var current: Any? = null

    @JvmField
    val delivered = ArrayList<IndexedEvent>()

    fun enqueue(task: Runnable) {
        (handlerHolder as HandlerHolder).handler.post(task)
    }

    fun deliver(event: IndexedEvent) {
        pendingCount--
        delivered.add(event)
    }

    fun dispatch(index: Int) {
        current = index
    }
}
