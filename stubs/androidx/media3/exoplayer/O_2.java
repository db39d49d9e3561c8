// Stand-in for the media player's queue selector: the player events whose queue it updates.
package androidx.media3.exoplayer;

import player.PlayerEvents;

public class O_2 {
    public final PlayerEvents c;

    public O_2(PlayerEvents events) {
        this.c = events;
    }
}
