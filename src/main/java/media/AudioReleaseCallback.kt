package media

/** The listeners told (through TaskRunnable kind 7) when an audio track has been released. */
class AudioReleaseCallback : ListenerGroup()
