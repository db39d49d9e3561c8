/*
 * A backend turns each event into the decorated event that then gets stored.
 */
package backends

import transport.TransportEvent

interface TransportBackend {
    fun decorate(event: TransportEvent): TransportEvent
}
