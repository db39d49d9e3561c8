// Stand-in for the media player's renderer holder: its renderer slots and its analytics dispatcher.
package androidx.media3.exoplayer;

import analytics.AnalyticsDispatcher;

public class G_2 {
    public final RendererSlot[] a;
    public final AnalyticsDispatcher w;

    public G_2(RendererSlot[] renderers, AnalyticsDispatcher dispatcher) {
        this.a = renderers;
        this.w = dispatcher;
    }

    public static class RendererSlot {
        public final Object e;

        public RendererSlot(Object renderer) {
            this.e = renderer;
        }
    }
}
