/*
 * Runs one of four jobs chosen by kind, each using an int value and a target. It can deliver a
 * WeChat pay errCode to a Flutter event sink, report an audio focus change to a listener, or queue
 * and dispatch an indexed event on a player's event queue. Otherwise it sends event 1033 through a
 * player.
 */
package app.bridge.pay;

import actions.EventAction;

import core.PlayerComponent;

import focus.FocusRequest;

import handlers.DispatchTask;

import media.EventQueue;
import media.HandlerHolder;

import player.IndexedEvent;

import android.os.Looper;
import android.util.Log;

import androidx.media3.exoplayer.G_2;

import com.google.common.base.Preconditions;

import io.flutter.plugin.common.EventChannel;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class EventTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The argument order differs from the fields: value first, then kind, then target.
     */
    public EventTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    ((EventChannel.EventSink) this.target).success(MapsKt.mapOf(new Pair<>("errCode", this.value)));
                    Log.i("WeChatPay", "WeChat pay callback ===> posted errCode=" + this.value + " to Flutter EventChannel");
                    return;
                } catch (Exception ex) {
                    Log.e("WeChatPay", "WeChat pay callback ===> sink.success() exception", ex);
                    return;
                }

            case 1:
                ((FocusRequest) this.target).listener.onAudioFocusChange(this.value);
                return;

            case 2:
                PlayerComponent owner = (PlayerComponent) this.target;
                EventQueue queue = owner.session.player.eventQueue;
                IndexedEvent event = new IndexedEvent(this.value, 3);
                // This must run on the queue handler's looper; otherwise Guava's checkState throws
                // IllegalStateException before anything is counted or queued.
                Preconditions.checkState(Looper.myLooper() == ((HandlerHolder) queue.handlerHolder).handler.getLooper());
                queue.pendingCount++;
                queue.enqueue(new DispatchTask(queue, 5, event));
                queue.dispatch(this.value);
                return;

            default:
                G_2 player = (G_2) this.target;
                int trackTypeRendererCount = ((androidx.media3.exoplayer.a_2) player.a[this.value].e).b;
                player.w.sendEvent(player.w.currentEventTime(), 1033, new EventAction(21));
                return;
        }
    }

    /**
     * Always kind 3, so run() takes the default branch and uses the index to read the player's
     * array. The boolean is not stored.
     */
    public EventTask(G_2 player, int trackTypeRendererIndex, boolean windowAware) {
        this.kind = 3;
        this.target = player;
        this.value = trackTypeRendererIndex;
    }
}
