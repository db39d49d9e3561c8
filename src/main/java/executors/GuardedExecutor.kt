package executors

import android.util.Log

import java.util.concurrent.Executor

/** Runs tasks on its delegate; a task's failure is logged, never thrown into the delegate. */
class GuardedExecutor(private val delegate: Executor) : Executor {
    override fun execute(task: Runnable) {
        delegate.execute {
            try {
                task.run()
            } catch (e: Exception) {
                Log.e("GuardedExecutor", "task failed", e)
            }
        }
    }
}
