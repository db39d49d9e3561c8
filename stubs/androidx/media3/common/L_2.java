// Stand-in for the media player's timeline: the uids of its periods, in order.
package androidx.media3.common;

import java.util.List;

public class L_2 {
    public final List<Object> periodUids;

    public L_2(List<Object> periodUids) {
        this.periodUids = periodUids;
    }
}
