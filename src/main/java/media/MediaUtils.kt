/*
 * Device, model, manufacturer and SDK level, joined with commas once when the class loads.
 */
package media

import android.os.Build

object MediaUtils {
    @JvmField
    val DEVICE_INFO = "${Build.DEVICE}, ${Build.MODEL}, ${Build.MANUFACTURER}, ${Build.VERSION.SDK_INT}"
}
