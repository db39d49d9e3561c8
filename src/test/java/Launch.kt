/*
 * Drives MainActivity under Robolectric from a plain-text script and prints what the app sends
 * back. run builds the activity, takes its Flutter engine's binary messenger and registers Files
 * under the launch.files authority. It then dispatches each script line as one of five commands: a
 * messenger call, an event listener, a faked activity result, a faked permission answer, or a
 * launch of the pay entry activity with an error code. After each line it settles the main looper
 * until every pending call has replied, then prints any activities the app started and any new
 * permission request. The outstanding counter ties dispatch to settle: each call raises it and
 * each Reply lowers it.
 */
import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.WindowInsetsController
import com.tencent.mm.opensdk.openapi.IWXAPI
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.URLConnection
import mke.ziyoux.mkzy.MainActivity
import mke.ziyoux.mkzy.wxapi.WXPayEntryActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start example: Robolectric hosts the app as Android would, then each line of -Dscript=FILE plays the Dart
 * side's or the OS's part (call, listen, result, permit, wxresp) and what comes back is printed.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    /**
     * Calls sent but not yet answered; settle stops waiting as soon as this is back to zero.
     */
    private var outstanding = 0

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Echoes entries with the MKZY-MainApplication tag that were already recorded before the
        // activity is built.
        ShadowLog.getLogs().filter { it.tag == "MKZY-MainApplication" }.forEach { println("log ${it.msg}") }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        // Tests the APPEARANCE_LIGHT_STATUS_BARS bit of the current appearance flags; the !!
        // throws if the window has no insets controller.
        val lightIcons = activity.window.insetsController!!.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS != 0
        println("started ${activity.javaClass.name} statusBarColor=${activity.window.statusBarColor} lightStatusBarIcons=$lightIcons")
        println("channels ${messenger.channels()}")
        Robolectric.setupContentProvider(Files::class.java, "launch.files")
        // Kept so that a permission request is printed once, only when a different request object
        // shows up after a line.
        var lastRequest = shadowOf(activity).lastRequestedPermission
        // Without a script property the activity has still been started, but no command runs.
        val script = System.getProperty("script") ?: return println("error no -Dscript=FILE given")
        for (line in File(script).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            // Splitting into at most four words lets the last word of a call line keep its spaces,
            // so call chan method {"a": 1} yields chan, method and the whole JSON text.
            val words = line.split(Regex("\\s+"), limit = 4)
            try {
                when (words[0]) {
                    "call" -> {
                        // Counted before sending, so settle waits for this reply even if it only
                        // arrives during a later idle.
                        outstanding++
                        val args = words.getOrNull(3)?.let { plain(JSONObject(it)) }
                        // The optional fourth word is parsed as a JSON object and passed through
                        // plain; with no fourth word the arguments are null.
                        messenger.invokeMethod(words[1], words[2], args, Reply("${words[1]} ${words[2]}"))
                    }
                    "listen" -> messenger.listen(words[1], null, Events(words[1]))
                    "result" -> {
                        val uris = line.split(Regex("\\s+")).drop(3).map { if (it.contains(":")) Uri.parse(it) else Uri.parse("content://launch.files" + File(it).absolutePath) }
                        val data = Intent()
                        // One URI goes into the intent data and several go into ClipData, first
                        // item first; with none the intent carries no data.
                        if (uris.size == 1) data.data = uris[0]
                        if (uris.size > 1) data.clipData = ClipData.newRawUri("media", uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
                        // words[1] is the request code and words[2] the result code; a non-number
                        // throws and is reported by the catch below.
                        shadowOf(activity).callOnActivityResult(words[1].toInt(), words[2].toInt(), data)
                    }
                    "permit" -> {
                        // A grant word of 1 becomes 0 and any other word becomes -1, the granted
                        // and denied values; permit 7 1 0 gives [0, -1] for request code 7.
                        val grants = line.split(Regex("\\s+")).drop(2).map { if (it == "1") 0 else -1 }.toIntArray()
                        // If no request has been seen, placeholder names permission0, permission1
                        // and so on are made to match the grant count.
                        val permissions = lastRequest?.requestedPermissions ?: Array(grants.size) { "permission$it" }
                        activity.onRequestPermissionsResult(words[1].toInt(), permissions, grants)
                    }
                    "wxresp" -> Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent().putExtra(IWXAPI.EXTRA_ERR_CODE, words[1].toInt())).setup()
                    else -> throw IllegalArgumentException("unknown command ${words[0]}")
                }
            } catch (e: Exception) {
                // A failing line is printed and the script continues with the next one.
                println("error $line: $e")
            }
            // Runs even after an error, so replies to earlier calls can still arrive.
            settle()
            while (true) {
                // Drains every activity start queued during this line.
                val started = shadowOf(app).nextStartedActivity ?: break
                println("started ${started.action} ${started.data}")
            }
            val request = shadowOf(activity).lastRequestedPermission
            // Identity comparison, so the same request is not reported twice.
            if (request != null && request !== lastRequest) {
                println("requested ${request.requestCode} ${request.requestedPermissions.joinToString(",")}")
                lastRequest = request
            }
        }
    }

    /** Runs the main looper until every call has its reply, for at most three seconds. */
    private fun settle() {
        // The three-second limit keeps a call that never replies from blocking the script; a late
        // reply is printed whenever a later idle delivers it.
        val end = System.currentTimeMillis() + 3000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (outstanding == 0) return
            // Gives background threads time to post their results before the next idle.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /**
     * Recursively turns parsed JSON into Kotlin maps and lists, with JSONObject.NULL becoming
     * null; {"a":[1,null]} becomes mapOf("a" to listOf(1, null)).
     */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { plain(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }

    /**
     * Strings are quoted with JSON escaping, and everything else goes through JSONObject.wrap.
     */
    private fun json(value: Any?): String = if (value is String) JSONObject.quote(value) else JSONObject.wrap(value).toString()

    /**
     * Labels each answer with channel and method; every answer kind lowers outstanding exactly
     * once.
     */
    private inner class Reply(val name: String) : MethodChannel.Result {
        override fun success(result: Any?) = done("success ${json(result)}")
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = done("error $errorCode $errorMessage")
        override fun notImplemented() = done("notImplemented")
        private fun done(text: String) {
            outstanding--
            println("$name -> $text")
        }
    }

    /**
     * Does not touch outstanding, so settle never waits for stream events.
     */
    private inner class Events(val name: String) : EventChannel.EventSink {
        override fun success(event: Any?) = println("event $name ${json(event)}")
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) = println("event $name error $errorCode $errorMessage")
        override fun endOfStream() = println("event $name end")
    }

    /** Serves files given by path as content URIs with their MIME type, as a document provider would. */
    class Files : ContentProvider() {
        override fun onCreate() = true
        /**
         * Uses the lowercased extension after the last dot, so /tmp/A.PNG gives image/png; unknown
         * names fall back to application/octet-stream.
         */
        override fun getType(uri: Uri): String = when (uri.path!!.substringAfterLast('.').lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "mp4" -> "video/mp4"
            else -> URLConnection.guessContentTypeFromName(uri.path) ?: "application/octet-stream"
        }
        /**
         * One row read from the file at the URI path; a missing file reports length 0.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "_data")).apply { File(uri.path!!).let { addRow(arrayOf(it.name, it.length(), it.path)) } }
        /**
         * Always read-only whatever mode is asked; a missing file makes open throw
         * FileNotFoundException.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * Nothing can be written: insert returns null, and update and delete report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }
}
