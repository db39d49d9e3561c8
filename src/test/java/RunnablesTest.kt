/*
 * Robolectric tests for the dispatching runnables TaskRunnable, EventTask, SwitchTask and
 * CallbackTask, and for AttachStateListener. Each runnable is built from a target object, extra
 * arguments and an integer kind, and each test pairs kinds with the target types they expect, then
 * asserts the visible effect. Checked effects include detached views, unregistered receivers,
 * reset trackers, delivered player events, logged warnings and listener calls. Helpers capture
 * java.util.logging messages, record listener events as flag/kind pairs, and build a Handler whose
 * thread has already quit. Several tests run the same task against a live looper and a dead one to
 * show that posting to a quit looper drops the work.
 */
import actions.Action
import actions.EventAction
import analytics.AnalyticsDispatcher
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.Choreographer
import android.view.View
import android.widget.FrameLayout
import androidx.core.util.Consumer
import androidx.media3.common.L_2
import androidx.media3.exoplayer.A_2
import androidx.media3.exoplayer.G_2
import androidx.media3.exoplayer.O_2
import androidx.media3.exoplayer.a_2
import androidx.window.layout.WindowLayoutInfo
import androidx.window.layout.adapter.sidecar.SidecarCompat
import app.bridge.pay.CallbackTask
import app.bridge.pay.EventTask
import app.bridge.pay.SwitchTask
import app.tasks.AttachStateListener
import app.tasks.BackdropView
import app.tasks.Holder
import app.tasks.HostedView
import app.tasks.TaskRunnable
import audio.AudioReceiver
import bandwidth.BandwidthCallback
import bandwidth.BandwidthTracker
import bindings.ReceiverBinding
import com.google.common.collect.c1_2
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import core.AudioReleaseState
import core.PlayerComponent
import executors.GuardedExecutor
import focus.FocusRequest
import frames.FrameController
import frames.FrameCounter
import frames.VsyncRelay
import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi.WebViewClientCompatImpl
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi.WebViewClientImpl
import java.io.File
import java.io.IOException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.logging.LogRecord
import java.util.logging.Logger
import jobs.JobItem
import markup.ContentEvent
import markup.Descriptor
import markup.Element
import markup.ParseSession
import markup.ParseState
import media.AudioReleaseCallback
import media.EventQueue
import media.HandlerHolder
import media.ListenerGroup
import media.LooperHandler
import media.NetworkTypeNotifier
import mke.ziyoux.mkzy.MainActivity
import placeholders.EmptyTarget
import playback.PlaybackMonitor
import playback.PlaybackState
import player.PlayerEvents
import queue.QueueTracker
import queues.TaskQueue
import runtime.DecoratingBackend
import scheduling.EventScheduler
import tracking.PendingOperationTracker
import transport.TransportContext
import transport.TransportEvent
import work.WorkItem
import workers.SerialWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class RunnablesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Live main-looper target; posts to it run only when the test idles the looper.
     */
    private val main = Handler(Looper.getMainLooper())

    /** What the java.util.logging logger of that name records while the block runs. */
    private fun logged(name: String, block: () -> Unit): List<String> {
        val out = ArrayList<String>()
        // Keeps only record.message, so the raw text is stored and parameters are not substituted.
        val handler = object : java.util.logging.Handler() {
            override fun publish(record: LogRecord) { out.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        Logger.getLogger(name).addHandler(handler)
        // The handler is removed in finally, so a failing block does not leave it collecting
        // messages for later tests.
        try { block() } finally { Logger.getLogger(name).removeHandler(handler) }
        return out
    }

    /**
     * Returns the live list, so events sent after this call keep appending to it; each entry is
     * the flag paired with event.kind.
     */
    private fun events(group: ListenerGroup) = ArrayList<Pair<Int, Int>>().also { out -> group.listeners.add { flag, event -> out.add(flag to event.kind) } }

    /**
     * Every post to this handler is dropped, because its looper has already quit.
     */
    private fun deadHandler(): Handler {
        val thread = HandlerThread("dead").apply { start() }
        // quit must come before join, since the looper thread only ends after quitting.
        return Handler(thread.looper).also { thread.quit(); thread.join() }
    }

    // ---- TaskRunnable ----

    @Test
    fun taskRunnableViewsReceiversAndNoisyAudio() {
        val parent = FrameLayout(app)
        val child = View(app)
        parent.addView(child)
        // Run twice: the second run finds the child already detached and must still succeed.
        TaskRunnable(HostedView(child), 0).run()
        TaskRunnable(HostedView(child), 0).run()
        assertNull(child.parent)
        val player = AudioReceiver.Player()
        val receiver = AudioReceiver(AudioReceiver.State(), AudioReceiver.Controller(player), main)
        app.registerReceiver(receiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), Context.RECEIVER_EXPORTED)
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        // Before state.enabled is set, a noisy-audio broadcast is expected to leave playback on.
        idle()
        assertTrue(player.playWhenReady)
        receiver.state.enabled = true
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        idle()
        assertFalse(player.playWhenReady)
        // Once enabled, the broadcast must pause the player with change reason 3.
        assertEquals(3, player.changeReason)
        // Kind 1 on a ReceiverBinding must remove the receiver from the application's
        // registrations.
        TaskRunnable(ReceiverBinding(app, receiver), 1).run()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver === receiver })
    }

    @Test
    fun taskRunnableNetworkChangeResetsTheBandwidthTracker() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // A connected Wi-Fi network and the iso cn are the inputs the notifier reads.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("cn")
        val tracker = BandwidthTracker(app, false)
        val reported = ArrayList<List<Long>>()
        tracker.listeners.add { elapsed, bytes, bitrate -> reported.add(listOf(elapsed.toLong(), bytes, bitrate)) }
        tracker.streamCount = 1
        // A sample begun 3500 ms ago holding 100 bytes; the reset must report it once as 3500, 100
        // and an estimate of 6,000,000 before zeroing the totals.
        tracker.sampleStartTimeMs = SystemClock.elapsedRealtime() - 3500
        tracker.sampleBytes = 100
        tracker.totalBytes = 5
        tracker.totalElapsedMs = 9
        // Seeds every window field with a nonzero value so that the reset is visible.
        tracker.sampleWindow.apply { samples.add(1); sortOrder = 1; nextIndex = 2; totalWeight = 3 }
        val callback = BandwidthCallback(tracker)
        // The notifier holds the callback only weakly; the reachability fences at the end keep it
        // alive for the whole test.
        val notifier = NetworkTypeNotifier(WeakReference(callback), NetworkTypeNotifier.Monitor(app))
        TaskRunnable(notifier, 3).run()
        // Wi-Fi is expected to map to network type 2, and the country code comes back uppercased.
        assertEquals(2, tracker.networkType)
        assertEquals("CN", tracker.countryCode)
        assertEquals(listOf(listOf(3500L, 100L, 6_000_000L)), reported)
        assertEquals(listOf(0L, 0L, 0L), listOf(tracker.sampleBytes, tracker.totalBytes, tracker.totalElapsedMs))
        // After the reset the window must be empty, with sortOrder -1 and zero index and weight.
        tracker.sampleWindow.apply { assertEquals(listOf(0, -1, 0, 0), listOf(samples.size, sortOrder, nextIndex, totalWeight)) }
        // A second run with the network unchanged must report nothing new.
        TaskRunnable(notifier, 3).run()
        assertEquals(1, reported.size)
        val offline = BandwidthTracker(null, true)
        val offlineCallback = BandwidthCallback(offline)
        val offlineNotifier = NetworkTypeNotifier(WeakReference(offlineCallback), NetworkTypeNotifier.Monitor(app))
        // With no active network the type is expected to be 1 and no country code is set.
        connectivity.setActiveNetworkInfo(null)
        TaskRunnable(offlineNotifier, 3).run()
        assertEquals(1, offline.networkType)
        assertNull(offline.countryCode)
        // Moving to mobile must pick up the default locale's country and a bitrate estimate of
        // 1,000,000.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED))
        TaskRunnable(offlineNotifier, 3).run()
        assertEquals(Locale.getDefault().country.uppercase(), offline.countryCode)
        assertEquals(1_000_000L, offline.bitrateEstimate)
        Reference.reachabilityFence(callback)
        Reference.reachabilityFence(offlineCallback)
    }

    @Test
    fun taskRunnableEventsAndCallbacks() {
        val dispatcher = AnalyticsDispatcher()
        val sent = events(dispatcher.listeners)
        // Three actions must leave exactly two pairs, 1034/23 then 1028/2: kind 5 on G_2, kind 4
        // on the dispatcher and a direct sendEvent.
        TaskRunnable(G_2(arrayOf(), dispatcher), 5).run()
        TaskRunnable(dispatcher, 4).run()
        dispatcher.listeners.sendEvent(1, EventAction(1))
        assertEquals(listOf(1034 to 23, 1028 to 2), sent)
        assertTrue(dispatcher.eventTimes.keys.containsAll(listOf(1034, 1028)))
        val callback = AudioReleaseCallback()
        TaskRunnable(callback, 7).run()
        // events(callback) only registers after the first run, so just the second kind-7 run is
        // recorded, as the single pair -1/28.
        assertEquals(listOf(-1 to 28), events(callback).also { TaskRunnable(callback, 7).run() })
        var runs = 0
        // Kinds 6, 13, 15 and 17 each run their block once, for four runs; the SerialWorker's
        // queue uses a direct executor, so its run happens before the assertion.
        TaskRunnable(Action { runs++ }, 6).run()
        TaskRunnable(WorkItem { runs++ }, 13).run()
        TaskRunnable(JobItem { runs++ }, 15).run()
        TaskRunnable(SerialWorker(TaskQueue(Executor { it.run() })) { runs++ }, 17).run()
        assertEquals(4, runs)
        var layout: WindowLayoutInfo? = null
        // Kind 14 must hand the consumer a layout with no display features.
        TaskRunnable(Consumer<WindowLayoutInfo> { layout = it }, 14).run()
        assertEquals(emptyList<Any>(), layout!!.displayFeatures)
        // Kind 22 only has to complete without throwing.
        TaskRunnable(EmptyTarget(), 22).run()
    }

    @Test
    fun taskRunnableFuturesAndClose() {
        // Cancelled and successful futures must log nothing; only the failed one logs request
        // failed.
        TaskRunnable(CompletableFuture<Int>().apply { cancel(true) }, 5).run()
        TaskRunnable(CompletableFuture.completedFuture(1), 5).run()
        assertTrue(logs("ErrorReporter").isEmpty())
        TaskRunnable(CompletableFuture.failedFuture<Int>(IOException("gone")), 5).run()
        assertEquals(listOf("request failed"), logs("ErrorReporter"))
        val warnings = logged(TaskRunnable::class.java.name) {
            // A close() throwing InterruptedException must log a warning and restore the interrupt
            // flag; Thread.interrupted() then clears the flag again, so later tests start
            // uninterrupted.
            TaskRunnable(AutoCloseable { throw InterruptedException() }, 16).run()
        }
        assertTrue(Thread.interrupted())
        assertEquals(listOf("thrown by close()"), warnings)
    }

    @Test
    fun taskRunnableStalenessCountdownAndThreads() {
        val state = PlaybackState()
        // 299,999 ms is just below the boundary and 300,000 ms reaches it: only the latter marks
        // the state stale and resets elapsedMs to 0.
        val monitor = PlaybackMonitor(Holder(state)).apply { elapsedMs = 299_999 }
        TaskRunnable(monitor, 8).run()
        assertFalse(state.stale)
        monitor.elapsedMs = 300_000
        TaskRunnable(monitor, 8).run()
        assertTrue(state.stale)
        assertEquals(0L, monitor.elapsedMs)
        // Starting with 2 pending operations, two runs complete the tracker and a third records an
        // IllegalStateException; once released, a fourth run still decrements pendingCount to -1.
        val tracker = PendingOperationTracker(2)
        TaskRunnable(tracker, 9).run()
        assertFalse(tracker.completed)
        TaskRunnable(tracker, 9).run()
        assertTrue(tracker.completed && tracker.error == null)
        TaskRunnable(tracker, 9).run()
        assertTrue(tracker.error is IllegalStateException)
        tracker.released = true
        TaskRunnable(tracker, 9).run()
        assertEquals(-1, tracker.pendingCount)
        val thread = HandlerThread("t").apply { start() }
        // Kind 10 must end the thread; the join timeout keeps a failure from hanging the test.
        TaskRunnable(thread, 10).run()
        thread.join(5000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun taskRunnableAudioSessionPostedOnlyToALiveLooper() {
        val ids = ArrayList<Int>()
        val live = A_2.SessionState(LooperHandler(main)).apply { listeners.add { ids.add(it) } }
        // With a live handler, the session id reaches the listeners once the looper idles.
        TaskRunnable(A_2(app, live, null), 11).run()
        idle()
        assertEquals(listOf(live.audioSessionId), ids)
        assertTrue(live.audioSessionId > 0)
        // A dead handler still gets an id assigned, but its post is dropped, so ids keeps a single
        // entry.
        val dead = A_2.SessionState(LooperHandler(deadHandler())).apply { listeners.add { ids.add(it) } }
        TaskRunnable(A_2(app, dead, null), 11).run()
        assertTrue(dead.audioSessionId > 0)
        assertEquals(1, ids.size)
    }

    @Test
    fun taskRunnablePlatformViewsAndFrames() {
        val controller = PlatformViewsController()
        val parent = FrameLayout(app)
        // Kind 18 must remove the registered view from both its parent and the map.
        controller.platformViews[1] = View(app).also { parent.addView(it) }
        TaskRunnable(controller, 18).run()
        assertEquals(0, parent.childCount + controller.platformViews.size)
        val counter = FrameCounter()
        // Kind 19 raises pendingFrames to 1, and two kind-20 runs take it to -1, so the counter is
        // not held at zero.
        TaskRunnable(FrameController(counter), 19).run()
        assertEquals(1, counter.pendingFrames)
        TaskRunnable(counter, 20).run()
        TaskRunnable(counter, 20).run()
        assertEquals(-1, counter.pendingFrames)
        val relay = VsyncRelay(Choreographer.getInstance())
        TaskRunnable(relay, 21).run()
        // Advancing the clock by 50 ms lets the Choreographer deliver a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        assertTrue(relay.lastFrameTimeNanos > 0)
    }

    // ---- EventTask ----

    @Test
    fun eventTaskKinds() {
        // With a null sink, kind 0 must log a sink.success() exception rather than throw.
        EventTask(3, 0, null).run()
        assertTrue(logs("WeChatPay").any { "sink.success() exception" in it })
        var focus = 0
        // Kind 1 passes the first argument, -1, to the focus request.
        EventTask(-1, 1, FocusRequest { focus = it }).run()
        assertEquals(-1, focus)
        val queue = EventQueue(HandlerHolder(main))
        val owner = PlayerComponent(PlayerComponent.Session(PlayerComponent.Player(queue)))
        // Kind 2 queues event 7: one pending with current 7 before the idle, then delivered as
        // index 7, type 3.
        EventTask(7, 2, owner).run()
        assertEquals(listOf(1, 7), listOf(queue.pendingCount, queue.current))
        idle()
        assertEquals(listOf(0, 7, 3), listOf(queue.pendingCount, queue.delivered.single().index, queue.delivered.single().type))
        var offLooper: Throwable? = null
        // Off a looper thread, kind 2 must throw IllegalStateException; runCatching captures it so
        // it can be checked after join.
        Thread { offLooper = runCatching { EventTask(8, 2, owner).run() }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(offLooper is IllegalStateException)
        val dispatcher = AnalyticsDispatcher()
        val sent = events(dispatcher.listeners)
        val player = G_2(arrayOf(G_2.RendererSlot(a_2(1))), dispatcher)
        // With false, one pair 1033/21 is sent; with true, the run must throw
        // ArrayIndexOutOfBoundsException with only one slot present.
        EventTask(player, 0, false).run()
        assertEquals(listOf(1033 to 21), sent)
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { EventTask(player, 1, true).run() }
    }

    // ---- SwitchTask ----

    @Test
    fun switchTaskFailureMapAndSaving() {
        val reply = Reply()
        // Kind 0 answers failure with code and message. The second task's reply throws Reply
        // already submitted on success, and the expected map shows that exception is not
        // propagated.
        SwitchTask(reply, 0, "c", "m").run()
        SwitchTask(object : io.flutter.plugin.common.MethodChannel.Result by reply {
            override fun success(result: Any?) = throw IllegalStateException("Reply already submitted")
        }, 0, "c", "m").run()
        assertEquals(mapOf("success" to false, "code" to "c", "message" to "m"), reply.answer())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Registers Files so the content URIs below resolve to real paths.
        Robolectric.setupContentProvider(Launch.Files::class.java, "launch.files")
        val image = File.createTempFile("img", ".png").apply { writeText("png") }
        // Picks an existing PNG, a missing .txt and a missing .jpg. All three count as picked and
        // one as saved, and the only error names missing.jpg, so the .txt is passed over silently.
        val uris = listOf(image.path, "/nowhere/x.txt", "/nowhere/missing.jpg").map { android.net.Uri.parse("content://launch.files$it") }
        val saved = Reply()
        SwitchTask(uris, activity, saved).run()
        val answer = saved.answer() as Map<*, *>
        assertEquals(listOf(3, 1), listOf(answer["pickedCount"], answer["savedCount"]))
        assertTrue((answer["errors"] as List<*>).single().toString().contains("missing.jpg"))
    }

    @Test
    fun switchTaskAudioTrackRelease() {
        fun track() = AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM)
        val callback = AudioReleaseCallback()
        val sent = events(callback)
        val executor = Executors.newSingleThreadExecutor()
        // Two releases share one executor. After the first, the executor is kept. After the
        // second, whose callback post a dead handler drops, the executor must be shut down and
        // cleared.
        AudioReleaseState.pendingReleaseCount = 2
        AudioReleaseState.releaseExecutor = executor
        SwitchTask(track(), 3, main, callback).run()
        idle()
        assertEquals(listOf(-1 to 28), sent)
        assertSame(executor, AudioReleaseState.releaseExecutor)
        SwitchTask(track(), 3, deadHandler(), callback).run()
        assertEquals(1, sent.size)
        assertTrue(executor.isShutdown)
        assertNull(AudioReleaseState.releaseExecutor)
    }

    @Test
    fun switchTaskParseStateRules() {
        val session = ParseSession()
        val state = ParseState(session)
        val event = ContentEvent(Holder(state))
        // An element without a descriptor only sets the text and leaves the registry empty.
        SwitchTask(event, 4, "plain", Element(1, null)).run()
        assertEquals("plain", state.text)
        assertTrue(session.registry.entries.map.isEmpty())
        val descriptor = Descriptor("d")
        // With a descriptor, it is recorded under id 3 in the snapshot, while changed stays false.
        SwitchTask(event, 4, "described", Element(3, descriptor)).run()
        assertEquals("described", state.text)
        assertEquals(mapOf(3 to descriptor), session.snapshot)
        assertFalse(session.changed)
    }

    @Test
    fun switchTaskMediaQueueUpdate() {
        val timeline = L_2(listOf("p0", "p1"))
        val player = A_2(app, A_2.SessionState(null), timeline).apply { currentPeriodIndex = 1 }
        val tracker = QueueTracker().apply { state = timeline }
        val selector = O_2(PlayerEvents(player, tracker))
        val items = listOf(androidx.media3.exoplayer.source.A_2("p0"), androidx.media3.exoplayer.source.A_2("p1"))
        // Two items with items[1] set items, first, pending and current. An empty list with null
        // clears only items. A non-empty list with null must throw NullPointerException.
        SwitchTask(selector, 5, c1_2(items), items[1]).run()
        assertEquals(items, tracker.items)
        assertSame(items[0], tracker.firstItem)
        assertSame(items[1], tracker.pendingItem)
        assertSame(items[1], tracker.currentItem)
        SwitchTask(selector, 5, c1_2(emptyList<Any>()), null).run()
        assertTrue(tracker.items.isEmpty())
        assertSame(items[0], tracker.firstItem)
        assertSame(items[1], tracker.currentItem)
        assertThrows(NullPointerException::class.java) { SwitchTask(selector, 5, c1_2(items), null).run() }
    }

    @Test
    fun switchTaskTransportScheduling() {
        // The guarded executor wraps a direct executor, so scheduling completes inline.
        val scheduler = EventScheduler(GuardedExecutor(Executor { it.run() }))
        scheduler.backendRegistry["cct"] = DecoratingBackend("cct")
        val context = TransportContext("cct")
        val told = ArrayList<Exception?>()
        SwitchTask(scheduler, context, { told.add(it) }, TransportEvent("e1")).run()
        // The single stored entry pairs the context with an event decorated by the cct backend.
        val stored = scheduler.stored.single()
        assertSame(context, stored.first)
        assertEquals(listOf("e1", "cct"), listOf(stored.second.payload, stored.second.decoratedBy))
        val warnings = logged(EventScheduler::class.java.name) {
            // An unregistered backend must log a warning and pass an IllegalArgumentException with
            // the same text to the callback.
            SwitchTask(scheduler, TransportContext("none"), { told.add(it) }, TransportEvent("e2")).run()
            // A scheduler on a plain executor must log a warning starting with Error scheduling
            // event.
            SwitchTask(EventScheduler(Executor { it.run() }).apply { backendRegistry["cct"] = DecoratingBackend("cct") }, context, { told.add(it) }, TransportEvent("e3")).run()
        }
        assertEquals("Transport backend 'none' is not registered", warnings[0])
        assertTrue(warnings[1].startsWith("Error scheduling event"))
        assertEquals(1, scheduler.stored.size)
        // A successful schedule reports null to its callback.
        assertNull(told[0])
        assertEquals(warnings[0], (told[1] as IllegalArgumentException).message)
    }

    @Test
    fun switchAndCallbackTasksForwardWebViewCallbacksAndPushMessages() {
        val calls = ArrayList<String>()
        val compat = object : WebViewClientCompatImpl() {
            override fun onFormResubmission(v: android.webkit.WebView?, a: android.os.Message?, b: android.os.Message?) { calls.add("form") }
            override fun onReceivedSslError(v: android.webkit.WebView?, h: android.webkit.SslErrorHandler?, e: android.net.http.SslError?) { calls.add("ssl") }
            override fun onReceivedError(v: android.webkit.WebView?, r: android.webkit.WebResourceRequest?, e: web.ResourceError?) { calls.add("error") }
            override fun onReceivedHttpError(v: android.webkit.WebView?, r: android.webkit.WebResourceRequest?, e: android.webkit.WebResourceResponse?) { calls.add("http") }
            override fun onReceivedClientCertRequest(v: android.webkit.WebView?, r: android.webkit.ClientCertRequest?) { calls.add("cert") }
            override fun shouldOverrideUrlLoading(v: android.webkit.WebView?, r: android.webkit.WebResourceRequest?): Boolean { calls.add("url"); return true }
        }
        val plain = object : WebViewClientImpl() {
            override fun onFormResubmission(v: android.webkit.WebView?, a: android.os.Message?, b: android.os.Message?) { calls.add("Form") }
            override fun onReceivedSslError(v: android.webkit.WebView?, h: android.webkit.SslErrorHandler?, e: android.net.http.SslError?) { calls.add("Ssl") }
            override fun onReceivedError(v: android.webkit.WebView?, r: android.webkit.WebResourceRequest?, e: android.webkit.WebResourceError?) { calls.add("Error") }
            override fun onReceivedHttpError(v: android.webkit.WebView?, r: android.webkit.WebResourceRequest?, e: android.webkit.WebResourceResponse?) { calls.add("Http") }
            override fun onReceivedClientCertRequest(v: android.webkit.WebView?, r: android.webkit.ClientCertRequest?) { calls.add("Cert") }
            override fun shouldOverrideUrlLoading(v: android.webkit.WebView?, r: android.webkit.WebResourceRequest?): Boolean { calls.add("Url"); return true }
        }
        // Kinds 2 to 5 go to the compat client and 6 to 9 to the plain one, giving form, ssl,
        // error, http, then Form, Ssl, Error, Http.
        for (kind in 2..9) CallbackTask(if (kind < 6) compat else plain, null, null, null, kind).run()
        // Kind 10 on the plain client must hit onReceivedHttpError again, so Http appears twice.
        CallbackTask(plain, null, null, null, 10).run()
        // Kinds 7 and 8 reach the compat client's cert and url callbacks, while 9 and 10 reach the
        // plain client's url and then cert.
        for (kind in 7..10) SwitchTask(if (kind < 9) compat else plain, kind, null, null).run()
        assertEquals(listOf("form", "ssl", "error", "http", "Form", "Ssl", "Error", "Http", "Http", "cert", "url", "Url", "Cert"), calls)
        val reply = Reply()
        // Kind 1 forwards code and message to the result as an error.
        CallbackTask(reply, "E1", "bad", null, 1).run()
        assertEquals("error E1 bad", reply.answer())
        var message: String? = null
        val receiver = object : MzPushMessageReceiver() {
            override fun onMessage(context: Context, text: String?) { message = text }
        }
        // Kind 11 passes the intent's message extra to onMessage.
        SwitchTask(receiver, 11, app, Intent().putExtra("message", "hi")).run()
        assertEquals("hi", message)
    }

    // ---- AttachStateListener ----

    @Test
    fun attachStateListenerAddsTheBackdropOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val group = FrameLayout(activity)
        val backdrop = BackdropView(activity)
        val host = View(activity)
        // Attaching the host twice must still leave exactly one backdrop in the group.
        host.addOnAttachStateChangeListener(AttachStateListener(group, backdrop))
        activity.setContentView(host)
        idle()
        (host.parent as FrameLayout).removeView(host)
        // Taking the host out of the content frame first makes this second setContentView attach
        // it again.
        activity.setContentView(host)
        idle()
        assertEquals(listOf<View>(backdrop), (0 until group.childCount).map { group.getChildAt(it) })
        val other = FrameLayout(activity)
        // A detach on a fresh listener is expected to add its backdrop as child 0 as well.
        AttachStateListener(other, BackdropView(activity)).onViewDetachedFromWindow(host)
        assertTrue(other.getChildAt(0) is BackdropView)
    }

    @Test
    fun attachStateListenerRegistersTheWindowTokenOnlyWhenThereIsOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sidecar = SidecarCompat()
        // With a null window token nothing is registered; once a Binder token is set, the activity
        // is registered under that token.
        activity.window.attributes.token = null
        AttachStateListener(sidecar, activity).onViewAttachedToWindow(View(activity))
        assertTrue(sidecar.registeredWindows.isEmpty())
        val token = Binder()
        activity.window.attributes.token = token
        AttachStateListener(sidecar, activity).onViewAttachedToWindow(View(activity))
        assertSame(activity, sidecar.registeredWindows[token])
    }
}
