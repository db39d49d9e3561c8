package workers

/** A worker whose steps run one at a time on its queue (a TaskQueue). */
class SerialWorker(
    @JvmField val queue: Any,
    private val step: Runnable,
) {
    @Synchronized
    fun runStep() = step.run()
}
