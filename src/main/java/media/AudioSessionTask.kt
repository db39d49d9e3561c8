package media

import androidx.media3.exoplayer.A_2

/** Kind 0 tells the session's listeners the new audio session id. */
class AudioSessionTask(
    val state: A_2.SessionState,
    val sessionId: Int,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> state.listeners.forEach { it.accept(sessionId) }
        }
    }
}
