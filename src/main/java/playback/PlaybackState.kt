/*
 * Playback state kept in a PlaybackMonitor's holder; stale starts out false.
 */
package playback

class PlaybackState {
    @JvmField
    var stale = false
}
