package bandwidth

/** Receives network changes for its tracker. */
class BandwidthCallback(@JvmField val tracker: BandwidthTracker)
