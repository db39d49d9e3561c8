/*
 * Logs a request failure at error level, with its stack trace.
 */
package reporting

import android.util.Log

object ErrorReporter {
    @JvmStatic
    fun report(error: Throwable) {
        Log.e("ErrorReporter", "request failed", error)
    }
}
