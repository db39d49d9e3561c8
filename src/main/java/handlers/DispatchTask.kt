package handlers

import io.flutter.plugin.common.MethodChannel

import media.EventQueue
import player.IndexedEvent

/**
 * Kind 2 answers a failed Alipay call with the FAILED map, memo being the exception's message.
 * Kind 5 hands an indexed event to its queue.
 */
class DispatchTask(
    val target: Any,
    val kind: Int,
    val arg: Any?,
) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (target as MethodChannel.Result).success(mapOf(
                "resultStatus" to "FAILED",
                "memo" to (arg as Exception).message,
                "result" to "",
                "launched" to false
            ))
            else -> (target as EventQueue).deliver(arg as IndexedEvent)
        }
    }
}
