package frames

import android.view.Choreographer

/** Keeps the time of the latest vsync; TaskRunnable kind 21 posts it for the next one. */
class VsyncRelay(@JvmField val choreographer: Choreographer) : Choreographer.VsyncCallback {
    @JvmField
    var lastFrameTimeNanos = 0L

    override fun onVsync(data: Choreographer.FrameData) {
        lastFrameTimeNanos = data.frameTimeNanos
    }
}
