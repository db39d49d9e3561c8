package media

object MediaConstants {
    const val TAG = "MediaPlayer"
}
