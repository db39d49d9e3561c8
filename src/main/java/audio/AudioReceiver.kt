/*
 * Moves the noisy-audio work off the receiver and onto the given handler. The nested State,
 * Controller and Player are plain holders, reached through the receiver's public fields.
 */
package audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler

import app.tasks.TaskRunnable

/**
 * Pauses the player when audio becomes noisy (headphones unplugged), through TaskRunnable kind 2
 * on the player's handler, and only while state.enabled.
 */
class AudioReceiver(
    @JvmField val state: State,
    @JvmField val controller: Controller,
    private val handler: Handler,
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY == intent.action) {
            // Only the noisy action is acted on, and the receiver changes no state itself.
            handler.post(TaskRunnable(this, 2))
        }
    }

    class State {
        @JvmField
        var enabled = false
    }

    class Controller(@JvmField val player: Player)

    class Player {
        @JvmField
        var playWhenReady = true

        @JvmField
        var changeReason = 0

        /**
         * Stores the reason together with the new flag; nothing in this class stops playback.
         */
        fun changeState(reason: Int, playWhenReady: Boolean) {
            this.changeReason = reason
            this.playWhenReady = playWhenReady
        }
    }
}
