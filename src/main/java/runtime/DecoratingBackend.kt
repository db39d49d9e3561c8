package runtime

import backends.TransportBackend

import transport.TransportEvent

/** Marks each event with this backend's name before it is stored. */
class DecoratingBackend(@JvmField val name: String) : TransportBackend {
    override fun decorate(event: TransportEvent) = TransportEvent(event.payload, name)
}
