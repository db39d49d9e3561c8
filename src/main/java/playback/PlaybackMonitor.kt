package playback

import app.tasks.Holder

/** Time since the playback state (a PlaybackState in the holder) was last fresh. */
class PlaybackMonitor(@JvmField val stateHolder: Holder) {
    @JvmField
    var elapsedMs = 0L
}
