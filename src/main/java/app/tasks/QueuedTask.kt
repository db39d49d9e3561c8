package app.tasks

import workers.SerialWorker

/** Kind 27 runs the worker's next step when the queue reaches it. */
class QueuedTask(
    val worker: SerialWorker,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            27 -> worker.runStep()
        }
    }
}
