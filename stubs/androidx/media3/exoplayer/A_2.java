// Stand-in for the media player: its context, audio session state and current timeline position.
package androidx.media3.exoplayer;

import android.content.Context;

import androidx.media3.common.L_2;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

public class A_2 {
    public final Context e;
    public final SessionState C;
    public L_2 timeline;
    public int currentPeriodIndex;

    public A_2(Context context, SessionState sessionState, L_2 timeline) {
        this.e = context;
        this.C = sessionState;
        this.timeline = timeline;
    }

    /** The current timeline. */
    public L_2 I() {
        return timeline;
    }

    /** The audio session id and the handler its listeners are told on. */
    public static class SessionState {
        public int audioSessionId;
        public final Object handler;
        public final List<IntConsumer> listeners = new ArrayList<>();

        public SessionState(Object handler) {
            this.handler = handler;
        }
    }
}
