/*
 * Pairs a player with the QueueTracker that follows its media queue.
 */
package player

import androidx.media3.exoplayer.A_2

import queue.QueueTracker

class PlayerEvents(
    @JvmField val player: A_2,
    @JvmField val queue: QueueTracker,
)
