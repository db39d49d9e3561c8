package bindings

/** A receiver with the context it was registered on. */
class ReceiverBinding(
    @JvmField val context: Any,
    @JvmField val receiver: Any,
)
