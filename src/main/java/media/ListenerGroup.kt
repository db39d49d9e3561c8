/*
 * Listeners live in a copy-on-write list, so one can be added or removed while sendEvent loops
 * over it without breaking the loop.
 */
package media

import actions.EventAction

import java.util.concurrent.CopyOnWriteArrayList

/** Sends each event to every listener until released. */
open class ListenerGroup {
    @JvmField
    val listeners = CopyOnWriteArrayList<(Int, EventAction) -> Unit>()

    @JvmField
    var released = false

    fun sendEvent(flag: Int, event: EventAction) {
        // After release nothing is sent, even to listeners added later.
        if (released) return
        for (listener in listeners) {
            listener(flag, event)
        }
    }

    fun release() {
        released = true
        listeners.clear()
    }
}
