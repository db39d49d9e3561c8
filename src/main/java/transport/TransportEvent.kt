/*
 * A payload, plus the backend's name once a backend has decorated it.
 */
package transport

class TransportEvent(
    @JvmField val payload: String,
    @JvmField val decoratedBy: String? = null,
)
