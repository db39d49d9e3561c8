package app.bridge.pay

import android.net.Uri

import io.flutter.plugin.common.MethodChannel

/**
 * Kind 0 answers a finished pick: pickedCount is the number of URIs, savedCount those copied into
 * the gallery, errors the messages of those that failed. A null result is not answered.
 */
class SaveResultTask(
    val result: MethodChannel.Result?,
    val uris: List<Uri>,
    val successCount: Int,
    val errors: List<String>,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> result?.success(mapOf(
                "success" to true,
                "pickedCount" to uris.size,
                "savedCount" to successCount,
                "errors" to errors
            ))
        }
    }
}
