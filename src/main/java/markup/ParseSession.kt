package markup

/** The descriptors registered while parsing; refresh takes a snapshot of them once they changed. */
class ParseSession {
    @JvmField val registry = Registry()
    @JvmField var changed = false
    @JvmField var snapshot: Map<Int, Descriptor> = emptyMap()

    fun refresh() {
        if (changed) {
            snapshot = HashMap(registry.entries.map)
            changed = false
        }
    }
}
