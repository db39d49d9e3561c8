/*
 * Posts tasks to its handler and returns Handler.post's result, which is false when the looper is
 * exiting.
 */
package media

import android.os.Handler

class LooperHandler(@JvmField val handler: Handler) {
    fun post(task: Runnable): Boolean = handler.post(task)
}
