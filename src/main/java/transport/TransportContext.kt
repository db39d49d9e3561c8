/*
 * Names the backend that events in this context go to.
 */
package transport

class TransportContext(@JvmField val backendName: String)
