package core

import java.util.concurrent.ExecutorService

/** Audio track releases still running on the shared release executor. */
object AudioReleaseState {
    @JvmField
    val releaseLock = Any()

    @JvmField
    var pendingReleaseCount = 0

    @JvmField
    var releaseExecutor: ExecutorService? = null
}
