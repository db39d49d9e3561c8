/*
 * A multi-purpose Runnable whose kind, fixed at construction, picks one of many unrelated jobs,
 * reading inputs from the untyped target, first and second fields and casting them back. Kinds 0
 * to 2 serve the Flutter bridge: an error-shaped login reply, saving URIs to the gallery, and an
 * Alipay payment whose replies are moved to the UI thread. Kind 3 releases an AudioTrack and keeps
 * a shared count of pending releases. Kinds 4 and 5 update parse and playback-queue state, kind 6
 * schedules a transport event through a named backend, and the rest forward to WebView client and
 * push receiver helpers.
 */
package app.bridge.pay;

import backends.TransportBackend;

import core.AudioReleaseState;
import core.ScheduleCallback;

import executors.GuardedExecutor;

import handlers.DispatchTask;

import markup.ContentEvent;
import markup.Descriptor;
import markup.Element;
import markup.EntrySet;
import markup.ParseSession;
import markup.ParseState;
import markup.Registry;

import media.AudioReleaseCallback;

import player.PlayerEvents;

import queue.QueueTracker;

import runtime.DecoratingBackend;

import scheduling.EventScheduler;

import transport.TransportContext;
import transport.TransportEvent;

import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.media3.exoplayer.A_2;
import androidx.media3.exoplayer.O_2;
import androidx.media3.exoplayer.source.F_2;

import app.tasks.Holder;
import app.tasks.TaskRunnable;

import com.alipay.sdk.app.PayTask;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.c1_2;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import mke.ziyoux.mkzy.MainActivity;

public final class SwitchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;
    /**
     * Only the scheduler constructor sets this, so it is null for every other kind, and only kind
     * 6 reads it.
     */
    public ScheduleCallback callback;

    /**
     * Always kind 6: target is the scheduler, first the transport context, second the event. The
     * callback is told how scheduling ended: null once the event is handed to the executor, else the
     * error.
     */
    public SwitchTask(EventScheduler scheduler, TransportContext transportContext, ScheduleCallback callback,
            TransportEvent event) {
        this.kind = 6;
        this.target = scheduler;
        this.first = transportContext;
        this.second = event;
        this.callback = callback;
    }

    /**
     * The objects passed must match the casts in the chosen kind's branch, or run() throws
     * ClassCastException.
     */
    public SwitchTask(Object target, int kind, Object first, Object second) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        MainActivity activity;
        switch (this.kind) {
            case 0:
                MethodChannel.Result result = (MethodChannel.Result) this.target;
                String errCode = (String) this.first;
                String message = (String) this.second;
                try {
                    // Exceptions from the reply, such as answering a result a second time, are
                    // swallowed so the task never throws.
                    result.success(MapsKt.mapOf(new Pair[]{new Pair<>("success", Boolean.FALSE), new Pair<>("code", errCode), new Pair<>("message", message)}));
                    return;
                } catch (Exception e) {
                    return;
                }
            case 1:
                ArrayList<String> errors = new ArrayList<>();
                List<Uri> uris = (List<Uri>) this.first;
                // A false return from saveToGallery neither counts as a success nor adds an error;
                // only exceptions add messages. Three URIs where one returns true, one false and
                // one throws give successCount 1 and one error.
                int successCount = 0;
                // The saves run on whatever thread runs this task. Only the final SaveResultTask
                // is moved to the UI thread.
                for (Uri uri : uris) {
                    try {
                        if (((MainActivity) this.second).saveToGallery(uri)) {
                            successCount++;
                        }
                    } catch (Exception ex) {
                        String msg = ex.getMessage();
                        if (msg == null) {
                            msg = "unknown";
                        }
                        errors.add(msg);
                    }
                }
                ((MainActivity) this.second).runOnUiThread(new SaveResultTask((MethodChannel.Result) this.target, uris, successCount, errors, 0));
                return;
            case 2:
                activity = (MainActivity) this.second;
                String orderString = (String) this.first;
                MethodChannel.Result finalResult = (MethodChannel.Result) this.target;
                try {
                    // payV2 blocks until the payment flow returns its map. Missing resultStatus,
                    // memo or result keys become empty strings below.
                    Map<String, String> payResult = new PayTask(activity).payV2(orderString, true);
                    Log.i("Alipay", "Alipay PayTask.payV2 result: " + payResult);
                    String resultStatus = "";
                    String status = payResult.get("resultStatus");
                    if (status != null) {
                        resultStatus = status;
                    }
                    String memo = "";
                    String payMemo = payResult.get("memo");
                    if (payMemo != null) {
                        memo = payMemo;
                    }
                    String resultData = "";
                    String payData = payResult.get("result");
                    if (payData != null) {
                        resultData = payData;
                    }
                    Log.i("Alipay", "Alipay finished. resultStatus=" + resultStatus + ", memo=" + memo);
                    // CallbackTask kind 0 builds the reply map on the UI thread and adds
                    // launched=true to the three values.
                    activity.runOnUiThread(new CallbackTask(finalResult, resultStatus, memo, resultData, 0));
                    return;
                } catch (Exception e) {
                    Log.e("Alipay", "Alipay pay exception", e);
                    // Any exception from the SDK goes, with the result, to a DispatchTask on the
                    // UI thread instead of a success map.
                    activity.runOnUiThread(new DispatchTask(finalResult, 2, e));
                    return;
                }
            case 3:
                try {
                    ((AudioTrack) this.target).flush();
                    ((AudioTrack) this.target).release();
                } finally {
                    // The finally block runs even when flush or release throws, so the callback
                    // and the shared count are updated for every release started.
                    Handler handler = (Handler) this.first;
                    // The callback is posted only while the handler's looper thread is alive, so
                    // it is never queued onto a thread that has already ended.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new TaskRunnable((AudioReleaseCallback) this.second, 7));
                    }
                    // The count and the executor are shared across releases, so both change only
                    // under releaseLock.
                    synchronized (AudioReleaseState.releaseLock) {
                        // The last pending release shuts the shared executor down
                        if (--AudioReleaseState.pendingReleaseCount == 0) {
                            AudioReleaseState.releaseExecutor.shutdown();
                            AudioReleaseState.releaseExecutor = null;
                        }
                    }
                }
                return;
            case 4:
                Holder holder = ((ContentEvent) this.target).holder;
                String characters = (String) this.first;
                ParseState state = (ParseState) holder.value;
                // The characters become the state's current text before the element is examined.
                state.text = characters;
                Element element = (Element) this.second;
                Descriptor descriptor = element.getDescriptor();
                ParseSession session = state.session;
                // An element without a descriptor leaves the registry and the changed flag alone,
                // but the session is refreshed in both cases.
                if (descriptor != null) {
                    Registry registry = session.registry;
                    int key = element.getKey();
                    EntrySet entries = registry.entries;
                    entries.map.put(key, descriptor);
                    session.changed = true;
                }
                session.refresh();
                return;
            case 5:
                O_2 selector = (O_2) this.target;
                // ImmutableList.copyOf copies the items, so later changes to the source list do
                // not reach the queue.
                List mediaItems = ((c1_2) this.first).b();
                PlayerEvents events = selector.c;
                A_2 player = events.player;
                // The getClass() calls act as null checks and throw NullPointerException for a
                // null player or, below, a null item.
                player.getClass();
                QueueTracker queue = events.queue;
                queue.items = ImmutableList.copyOf(mediaItems);
                // With an empty list, firstItem and pendingItem keep their earlier values and the
                // second argument is never read.
                if (!mediaItems.isEmpty()) {
                    queue.firstItem = (androidx.media3.exoplayer.source.A_2) mediaItems.get(0);
                    androidx.media3.exoplayer.source.A_2 item = (androidx.media3.exoplayer.source.A_2) this.second;
                    item.getClass();
                    queue.pendingItem = item;
                }
                // The current item is resolved only when none is set yet, from the player, the new
                // items, the first item and the queue state.
                if (queue.currentItem == null) {
                    queue.currentItem = QueueTracker.resolve(player, queue.items, queue.firstItem, queue.state);
                }
                // update runs on every call, whether or not the list was empty.
                queue.update(player.I());
                return;
            // Kind 6 looks up the backend by the context's backend name. An unregistered name logs a
            // warning and schedules nothing. That and any other exception are logged and passed
            // to the callback.
            case 6:
                TransportContext transportContext = (TransportContext) this.first;
                String transportName = transportContext.backendName;
                TransportEvent event = (TransportEvent) this.second;
                EventScheduler scheduler = (EventScheduler) this.target;
                Logger logger = EventScheduler.LOGGER;
                try {
                    // A registered backend decorates the event before it is wrapped with the
                    // scheduler and context and handed to the executor.
                    TransportBackend transport = scheduler.backendRegistry.get(transportName);
                    if (transport == null) {
                        String msg = "Transport backend '" + transportName + "' is not registered";
                        logger.warning(msg);
                        this.callback.onSchedule(new IllegalArgumentException(msg));
                        return;
                    }
                    ((GuardedExecutor) scheduler.executor).execute(new F_2(scheduler, 2, transportContext, ((DecoratingBackend) transport).decorate(event)));
                    this.callback.onSchedule(null);
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    this.callback.onSchedule(e);
                    return;
                }
            case 7:
                // Kinds 7 to 10 pass the WebView and the request to static helpers of the compat
                // or plain client class, cast from target, first and second.
                WebViewClientProxyApi.WebViewClientCompatImpl.p((WebViewClientProxyApi.WebViewClientCompatImpl) this.target, (WebView) this.first, (ClientCertRequest) this.second);
                return;
            case 8:
                WebViewClientProxyApi.WebViewClientCompatImpl.A((WebViewClientProxyApi.WebViewClientCompatImpl) this.target, (WebView) this.first, (WebResourceRequest) this.second);
                return;
            case 9:
                WebViewClientProxyApi.WebViewClientImpl.s((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.first, (WebResourceRequest) this.second);
                return;
            case 10:
                WebViewClientProxyApi.WebViewClientImpl.j((WebViewClientProxyApi.WebViewClientImpl) this.target, (WebView) this.first, (ClientCertRequest) this.second);
                return;
            default:
                // Any kind not matched above, including values beyond 10, ends here and is handled
                // as a push receiver call with a context and an intent.
                MzPushMessageReceiver.a((MzPushMessageReceiver) this.target, (Context) this.first, (Intent) this.second);
                return;
        }
    }

    /**
     * The fields mirror kind 1's reads: URIs in first, activity in second, Flutter result in
     * target.
     */
    public SwitchTask(List uris, MainActivity mainActivity, MethodChannel.Result result) {
        this.kind = 1;
        this.first = uris;
        this.second = mainActivity;
        this.target = result;
    }

    /**
     * The order string goes in first and the activity in second, where the Alipay branch reads
     * them.
     */
    public SwitchTask(MainActivity mainActivity, String orderString, MethodChannel.Result result) {
        this.kind = 2;
        this.second = mainActivity;
        this.first = orderString;
        this.target = result;
    }
}
