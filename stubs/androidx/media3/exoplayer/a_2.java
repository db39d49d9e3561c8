// Stand-in for the media player's renderer: the number of tracks of its type.
package androidx.media3.exoplayer;

public class a_2 {
    public final int b;

    public a_2(int trackTypeRendererCount) {
        this.b = trackTypeRendererCount;
    }
}
