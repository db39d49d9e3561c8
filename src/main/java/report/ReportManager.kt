package report

import android.util.Log

import java.util.concurrent.ConcurrentLinkedQueue

/** Keeps the pending stats reports; upload adds one (when given) and flushes them all to the log. */
class ReportManager private constructor() {
    @JvmField
    val pending = ConcurrentLinkedQueue<String>()

    fun upload(data: String?): Int {
        data?.let { pending.add(it) }
        var flushed = 0
        while (true) {
            val report = pending.poll() ?: break
            Log.i("ReportManager", "report $report")
            flushed++
        }
        return flushed
    }

    companion object {
        private val INSTANCE = ReportManager()

        @JvmStatic
        fun instance(): ReportManager = INSTANCE
    }
}
