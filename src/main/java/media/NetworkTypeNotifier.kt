package media

import android.content.Context
import android.net.ConnectivityManager

import java.lang.ref.WeakReference

/** Tells the weakly held callback the network type that its monitor reads. */
class NetworkTypeNotifier(
    @JvmField val callbackRef: WeakReference<*>,
    @JvmField val networkMonitor: Monitor,
) {
    /**
     * Reads the network type from ConnectivityManager: 1 offline, 2 WiFi, 6 mobile, 7 ethernet,
     * 8 any other.
     */
    class Monitor(private val context: Context) {
        @Suppress("DEPRECATION")
        fun currentNetworkType(): Int {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val info = manager?.activeNetworkInfo
            if (info == null || !info.isConnected) return 1
            return when (info.type) {
                ConnectivityManager.TYPE_WIFI -> 2
                ConnectivityManager.TYPE_MOBILE -> 6
                ConnectivityManager.TYPE_ETHERNET -> 7
                else -> 8
            }
        }
    }
}
