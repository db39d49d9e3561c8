/*
 * Answers the app_info channel only when the handler is built with kind 7. Every other kind, and
 * every other method, gets notImplemented.
 */
package channel

import android.content.Context

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The app_info channel (kind 7): getAppInfo answers the package name and version as
 * PackageManager reports them.
 */
class AppInfoHandler(
    private val context: Context,
    val kind: Int,
) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (kind) {
            7 -> when (call.method) {
                "getAppInfo" -> {
                    // Flags 0 ask for the basic PackageInfo of the app's own package.
                    val info = context.packageManager.getPackageInfo(context.packageName, 0)
                    // versionCode is longVersionCode, so Dart receives a 64-bit value, which is 1L
                    // in the tests.
                    result.success(mapOf(
                        "packageName" to context.packageName,
                        "versionName" to info.versionName,
                        "versionCode" to info.longVersionCode
                    ))
                }
                else -> result.notImplemented()
            }
            else -> result.notImplemented()
        }
    }
}
