// Stand-in for the media player's media period id: the uid of the period it plays.
package androidx.media3.exoplayer.source;

public class A_2 {
    public final Object a;

    public A_2(Object periodUid) {
        this.a = periodUid;
    }
}
