package tracking

/** Counts pending operations down; completes at zero, records an error below it. */
class PendingOperationTracker(@JvmField var pendingCount: Int) {
    @JvmField val lock = Any()
    @JvmField var released = false
    @JvmField var error: Throwable? = null
    @JvmField var completed = false

    fun complete() {
        completed = true
    }
}
