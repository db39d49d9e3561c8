/*
 * Wraps the listener that receives audio focus changes for a request.
 */
package focus

import android.media.AudioManager

class FocusRequest(@JvmField val listener: AudioManager.OnAudioFocusChangeListener)
