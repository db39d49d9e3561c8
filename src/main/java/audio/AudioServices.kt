/*
 * Looks up the AudioManager system service from whatever context it is given.
 */
package audio

import android.content.Context
import android.media.AudioManager

object AudioServices {
    @JvmStatic
    fun audioManager(context: Context): AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
}
