// Stand-in for the scheduler's persist-and-send step: kind 2 stores the decorated event with its transport context.
package androidx.media3.exoplayer.source;

import scheduling.EventScheduler;
import transport.TransportContext;
import transport.TransportEvent;

/**
 * Kind 2 passes the context and event to the scheduler's persist. Any other kind throws.
 */
public class F_2 implements Runnable {
    private final Object target;
    private final int kind;
    private final Object first;
    private final Object second;

    public F_2(Object target, int kind, Object first, Object second) {
        this.target = target;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2:
                ((EventScheduler) target).persist((TransportContext) first, (TransportEvent) second);
                return;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
