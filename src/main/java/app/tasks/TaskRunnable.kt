/*
 * Packs many small deferred jobs into one Runnable: run() switches on kind and casts target to the
 * type that kind expects, so a mismatched pair throws ClassCastException. The jobs are independent
 * of each other: removing a view, unregistering a receiver, resetting bandwidth state after a
 * network change, sending analytics events, checking futures, counting pending operations,
 * shutting down threads and closeables, setting up an audio session, and frame or vsync steps. The
 * instance keeps no state of its own besides target and kind. Each run repeats its job against
 * whatever state target holds at that moment.
 */
package app.tasks

import actions.Action

import analytics.AnalyticsDispatcher
import analytics.AnalyticsEventInvoker

import audio.AudioReceiver
import audio.AudioServices

import bandwidth.BandwidthCallback

import bindings.ReceiverBinding

import events.PlayerEventInvoker

import frames.FrameController
import frames.FrameCounter
import frames.VsyncRelay

import jobs.JobItem

import media.AudioSessionTask
import media.ListenerGroup
import media.LooperHandler
import media.MediaUtils
import media.NetworkTypeNotifier

import placeholders.EmptyTarget

import playback.PlaybackMonitor
import playback.PlaybackState

import queues.TaskQueue

import reporting.ErrorReporter

import tracking.PendingOperationTracker

import work.WorkItem

import workers.SerialWorker

import android.content.Context
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.ViewGroup

import androidx.core.util.Consumer
import androidx.media3.exoplayer.A_2
import androidx.media3.exoplayer.G_2
import androidx.window.layout.WindowLayoutInfo

import com.google.common.base.Ascii

import io.flutter.plugin.platform.PlatformViewsController

import java.util.Locale
import java.util.concurrent.Future
import java.util.logging.Level

// Runnable whose behaviour is selected by [kind]; [target] is the object that kind acts on.
class TaskRunnable(
    val target: Any,
    val kind: Int,
) : Runnable {

    // The kind argument is ignored; player targets always run kind 12.
    constructor(target: G_2, ignoredKind: Int) : this(target as Any, 12)

    override fun run() {
        // Kinds 0 to 21 each expect one target type. Any other kind only casts target to
        // EmptyTarget.
        when (kind) {
            0 -> {
                val viewToRemove = (target as HostedView).view
                val parent = viewToRemove.parent
                // A view with no parent, or with a parent that is not a ViewGroup, is left alone,
                // so a second run finds nothing to remove.
                if (parent is ViewGroup) {
                    parent.removeView(viewToRemove)
                }
            }
            1 -> {
                val binding = target as ReceiverBinding
                val context = binding.context as Context
                val receiver = binding.receiver as AudioReceiver
                // unregisterReceiver throws IllegalArgumentException if this receiver is not
                // currently registered with the context, so this job must run once per
                // registration.
                context.unregisterReceiver(receiver)
            }
            2 -> {
                val receiver = target as AudioReceiver
                // The state change is requested only while the receiver's state is enabled.
                // Otherwise the run does nothing.
                if (receiver.state.enabled) {
                    receiver.controller.player.changeState(3, false)
                }
            }
            3 -> {
                val notifier = target as NetworkTypeNotifier
                // The callback is held weakly, and once it is collected the network change is
                // dropped.
                val callback = notifier.callbackRef.get() as BandwidthCallback?
                if (callback != null) {
                    val networkType = notifier.networkMonitor.currentNetworkType()
                    val bandwidthTracker = callback.tracker
                    // All reads and writes of tracker fields happen under the tracker's monitor,
                    // so other threads never see a half-updated sample.
                    synchronized(bandwidthTracker) {
                        val currentNetworkType = bandwidthTracker.networkType
                        val shouldUpdateBandwidth = currentNetworkType == 0 || bandwidthTracker.resetOnNetworkChange
                        val shouldUpdateCountryState = currentNetworkType != networkType || bandwidthTracker.countryCode == null
                        
                        // Both tests must pass. The tracker must be at type 0 or set to reset on
                        // change, and the type must differ or the country must be unknown.
                        // Example: a tracker at 0 with no country and new type 2 passes; a tracker
                        // at 2 without reset fails the first test.
                        if (shouldUpdateBandwidth && shouldUpdateCountryState) {
                            bandwidthTracker.networkType = networkType
                            
                            // The stored type is updated for every type that passes, but types 0,
                            // 1 and 8 skip the country lookup and the bitrate reset.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (bandwidthTracker.countryCode == null) {
                                    val context = bandwidthTracker.context
                                    // Touches MediaUtils so its static state is initialized
                                    MediaUtils.DEVICE_INFO
                                    // The country is computed once and then cached. A non-empty
                                    // network country ISO from TelephonyManager wins; otherwise
                                    // the default locale's country is used. Either value is
                                    // upper-cased with ASCII rules, so "de" becomes "DE".
                                    bandwidthTracker.countryCode = run {
                                        var networkCountryIso: String? = null
                                        var localeCountryIso: String? = null
                                        if (context != null) {
                                            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                                            if (telephonyManager != null) {
                                                networkCountryIso = telephonyManager.networkCountryIso
                                            }
                                            if (telephonyManager != null && !TextUtils.isEmpty(networkCountryIso)) {
                                                Ascii.toUpperCase(networkCountryIso!!)
                                            } else {
                                                localeCountryIso = Locale.getDefault().country
                                                Ascii.toUpperCase(localeCountryIso)
                                            }
                                        } else {
                                            localeCountryIso = Locale.getDefault().country
                                            Ascii.toUpperCase(localeCountryIso)
                                        }
                                    }
                                }
                                
                                // The estimate restarts from the initial bitrate for the new type
                                // before the sample is reported.
                                bandwidthTracker.bitrateEstimate = bandwidthTracker.initialBitrateFor(networkType)
                                bandwidthTracker.clock.javaClass
                                val currentTime = SystemClock.elapsedRealtime()
                                var durationMs = 0
                                // Time counts only while streams are active. Example: start 10000
                                // and now 12500 gives 2500 ms, while zero streams reports 0.
                                if (bandwidthTracker.streamCount > 0) {
                                    durationMs = (currentTime - bandwidthTracker.sampleStartTimeMs).toInt()
                                }
                                bandwidthTracker.reportSample(durationMs, bandwidthTracker.sampleBytes, bandwidthTracker.bitrateEstimate)
                                // The counters and the sample window are cleared so the next
                                // estimate builds only on samples taken under the new network
                                // type.
                                bandwidthTracker.sampleStartTimeMs = currentTime
                                bandwidthTracker.sampleBytes = 0L
                                bandwidthTracker.totalBytes = 0L
                                bandwidthTracker.totalElapsedMs = 0L
                                
                                val sampleWindow = bandwidthTracker.sampleWindow
                                sampleWindow.samples.clear()
                                sampleWindow.sortOrder = -1
                                sampleWindow.nextIndex = 0
                                sampleWindow.totalWeight = 0
                            }
                        }
                    }
                }
            }
            4 -> {
                val dispatcher = target as AnalyticsDispatcher
                // Event 1028 is sent before the listeners are released, so they still receive it.
                dispatcher.sendEvent(dispatcher.currentEventTime(), 1028, AnalyticsEventInvoker(2))
                dispatcher.listeners.release()
            }
            5 -> {
                val request = target as Future<*>
                // A cancelled future is skipped because get() would throw CancellationException.
                // Otherwise get() blocks until the future completes, and any failure, including
                // ExecutionException, is reported rather than rethrown.
                if (!request.isCancelled) {
                    try {
                        request.get()
                    } catch (e: Exception) {
                        ErrorReporter.report(e)
                    }
                }
            }
            6 -> {
                (target as Action).invoke()
            }
            7 -> {
                val listenerGroup = target as ListenerGroup
                listenerGroup.sendEvent(-1, AnalyticsEventInvoker(28))
            }
            8 -> {
                val monitor = target as PlaybackMonitor
                // The state is flagged stale and the counter reset only once elapsedMs reaches
                // 300000. Below that, the run changes nothing.
                if (monitor.elapsedMs >= 300000L) {
                    val playbackState = monitor.stateHolder.value as PlaybackState
                    playbackState.stale = true
                    monitor.elapsedMs = 0L
                }
            }
            9 -> {
                val tracker = target as PendingOperationTracker
                synchronized(tracker.lock) {
                    // Once the tracker is released, it ignores further decrements.
                    if (!tracker.released) {
                        tracker.pendingCount--
                        val pendingCount = tracker.pendingCount
                        // Reaching exactly zero completes the tracker, while going below zero
                        // records an IllegalStateException as its error. Example: a count of 1
                        // completes, and a count of 0 becomes -1 and sets the error. The inner
                        // synchronized re-enters the same monitor, which JVM locks allow.
                        if (pendingCount <= 0) {
                            if (pendingCount < 0) {
                                val invalidOperationException = IllegalStateException()
                                synchronized(tracker.lock) {
                                    tracker.error = invalidOperationException
                                }
                            } else {
                                tracker.complete()
                            }
                        }
                    }
                }
            }
            10 -> {
                val thread = target as HandlerThread
                // quit() stops the looper and discards any messages still queued.
                thread.quit()
            }
            11 -> {
                val player = target as A_2
                player.javaClass
                // Touches MediaUtils so its static state is initialized
                MediaUtils.DEVICE_INFO
                val generatedAudioSessionId = AudioServices.audioManager(player.e).generateAudioSessionId()
                // generateAudioSessionId returns -1 (AudioManager.ERROR) on failure, and that
                // value is stored as 0.
                val sessionId: Int = if (generatedAudioSessionId == -1) 0 else generatedAudioSessionId

                val sessionState = player.C
                // The id is stored before posting, so it is set even when the post below is
                // skipped.
                sessionState.audioSessionId = sessionId
                val sessionTask = AudioSessionTask(sessionState, sessionId, 0)
                val looperHandler = sessionState.handler as LooperHandler
                // Posting is skipped once the handler's looper thread has ended, because the task
                // could never run there.
                if (looperHandler.handler.looper.thread.isAlive) {
                    looperHandler.post(sessionTask)
                }
            }
            12 -> {
                val dispatcher = (target as G_2).w
                // The dispatcher is read from target at run time, not at construction, and event
                // 1034 is sent through invoker 23.
                dispatcher.sendEvent(dispatcher.currentEventTime(), 1034, PlayerEventInvoker(23))
            }
            13 -> {
                val workItem = target as WorkItem
                workItem.perform()
            }
            14 -> {
                val consumer = target as Consumer<WindowLayoutInfo>
                // The consumer receives a layout with no display features.
                consumer.accept(WindowLayoutInfo(emptyList()))
            }
            15 -> {
                val jobItem = target as JobItem
                jobItem.process()
            }
            16 -> {
                val closeable = target as AutoCloseable
                try {
                    closeable.close()
                } catch (e: Exception) {
                    // Catching InterruptedException clears the thread's interrupt flag, so it is
                    // set again here before logging at WARNING. Close failures never propagate out
                    // of run().
                    if (e is InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                    java.util.logging.Logger.getLogger(TaskRunnable::class.java.name).log(Level.WARNING, "thrown by close()", e)
                }
            }
            17 -> {
                val worker = target as SerialWorker
                // The worker is not run here. A new QueuedTask wrapping it is added to the
                // worker's own queue.
                val task = QueuedTask(worker, 27)
                val queue = worker.queue as TaskQueue
                queue.enqueue(task)
            }
            18 -> {
                val controller = target as PlatformViewsController
                PlatformViewsController.b(controller)
            }
            19 -> {
                val frameController = target as FrameController
                frameController.renderer.render()
            }
            20 -> {
                val frameCounter = target as FrameCounter
                // Each run lowers the pending frame count by one, and this job sets no lower
                // bound.
                frameCounter.pendingFrames -= 1
            }
            21 -> {
                val relay = target as VsyncRelay
                // The relay passes itself as the callback, so the choreographer calls back into
                // the same relay on the next vsync.
                relay.choreographer.postVsyncCallback(relay)
            }
            else -> {
                (target as EmptyTarget).javaClass
            }
        }
    }
}
