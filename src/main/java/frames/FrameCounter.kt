package frames

/** Frames asked to render and not yet shown; render asks for one. */
class FrameCounter {
    @JvmField
    var pendingFrames = 0

    fun render() {
        pendingFrames += 1
    }
}
