/*
 * Test helpers for channel code and logging. Reply collects everything a method or event channel
 * answers, and answer() waits up to five seconds, running the main looper, for exactly one answer.
 * idle runs queued main-looper tasks, logs reads the messages Robolectric captured for a tag, and
 * failed builds the map a failed launch is expected to give.
 */
import android.os.Looper
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Records what a channel call answers. */
class Reply : MethodChannel.Result, EventChannel.EventSink {
    val values = ArrayList<Any?>()
    override fun success(result: Any?) { values.add(result) }
    override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { values.add("error $errorCode $errorMessage") }
    override fun notImplemented() { values.add("notImplemented") }
    override fun endOfStream() { values.add("end") }

    /** The only answer, after running the main looper until one comes (background threads may post it). */
    fun answer(): Any? {
        // The five-second deadline keeps a missing answer from hanging the test; the check below
        // then fails listing what arrived.
        val end = System.currentTimeMillis() + 5000
        while (values.isEmpty() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        // Running the looper once more after the first answer lets any duplicate answer arrive, so
        // the size check catches it.
        idle()
        check(values.size == 1) { "answers: $values" }
        return values[0]
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

fun failed(memo: String) = mapOf("resultStatus" to "FAILED", "memo" to memo, "result" to "", "launched" to false)
