package queues

import java.util.concurrent.Executor

/** Runs the tasks put on it through its executor. */
class TaskQueue(private val executor: Executor) {
    fun enqueue(task: Runnable) = executor.execute(task)
}
