/*
 * Keeps backends by name and appends each context-event pair to stored. persist locks the
 * scheduler, so concurrent calls add whole pairs one at a time and never leave a half-written
 * entry.
 */
package scheduling

import backends.TransportBackend

import transport.TransportContext
import transport.TransportEvent

import java.util.logging.Logger

/** Schedules events on their context's backend; the executor (a GuardedExecutor) stores them. */
class EventScheduler(@JvmField val executor: Any) {
    @JvmField
    val backendRegistry = HashMap<String, TransportBackend>()

    @JvmField
    val stored = ArrayList<Pair<TransportContext, TransportEvent>>()

    @Synchronized
    fun persist(context: TransportContext, event: TransportEvent) {
        stored.add(context to event)
    }

    companion object {
        @JvmField
        val LOGGER: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
