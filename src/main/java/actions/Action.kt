package actions

/** Something to run later (TaskRunnable kind 6). */
class Action(private val body: Runnable) {
    fun invoke() = body.run()
}
