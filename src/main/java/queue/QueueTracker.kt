package queue

import androidx.media3.common.L_2
import androidx.media3.exoplayer.A_2

import com.google.common.collect.ImmutableList

/** The player's media queue: its items, the first and pending ones, the current one and timeline. */
class QueueTracker {
    @JvmField var items: ImmutableList<androidx.media3.exoplayer.source.A_2> = ImmutableList.of()
    @JvmField var firstItem: androidx.media3.exoplayer.source.A_2? = null
    @JvmField var pendingItem: androidx.media3.exoplayer.source.A_2? = null
    @JvmField var currentItem: androidx.media3.exoplayer.source.A_2? = null
    @JvmField var state: L_2? = null

    fun update(timeline: L_2?) {
        state = timeline
    }

    companion object {
        /**
         * The item playing the player's current period in the timeline; the first item when the
         * timeline is unknown or no item plays it.
         */
        @JvmStatic
        fun resolve(
            player: A_2,
            items: ImmutableList<androidx.media3.exoplayer.source.A_2>,
            first: androidx.media3.exoplayer.source.A_2?,
            timeline: L_2?,
        ): androidx.media3.exoplayer.source.A_2? {
            val uid = timeline?.periodUids?.getOrNull(player.currentPeriodIndex) ?: return first
            return items.firstOrNull { it.a == uid } ?: first
        }
    }
}
