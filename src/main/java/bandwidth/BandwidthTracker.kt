package bandwidth

import android.content.Context

import java.time.Clock

/** Bandwidth samples on the current network; reset when the network type changes. */
class BandwidthTracker(
    @JvmField val context: Context?,
    @JvmField val resetOnNetworkChange: Boolean,
) {
    @JvmField var networkType = 0
    @JvmField var countryCode: String? = null
    @JvmField var bitrateEstimate = 0L
    @JvmField val clock: Clock = Clock.systemUTC()
    @JvmField var streamCount = 0
    @JvmField var sampleStartTimeMs = 0L
    @JvmField var sampleBytes = 0L
    @JvmField var totalBytes = 0L
    @JvmField var totalElapsedMs = 0L
    @JvmField val sampleWindow = SampleWindow()

    /** Told (elapsed ms, bytes, bitrate estimate) of each sample. */
    @JvmField
    val listeners = ArrayList<(Int, Long, Long) -> Unit>()

    /** The estimate to start from on a network of this type, in bits per second. */
    fun initialBitrateFor(networkType: Int): Long = when (networkType) {
        2 -> 6_000_000L
        6 -> 1_000_000L
        7 -> 10_000_000L
        else -> 1_000_000L
    }

    fun reportSample(elapsedMs: Int, bytes: Long, bitrateEstimate: Long) {
        listeners.forEach { it(elapsedMs, bytes, bitrateEstimate) }
    }

    class SampleWindow {
        @JvmField val samples = ArrayList<Any>()
        @JvmField var sortOrder = -1
        @JvmField var nextIndex = 0
        @JvmField var totalWeight = 0
    }
}
