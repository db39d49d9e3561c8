/*
 * Reads the current window's insets from WindowManager.currentWindowMetrics, which exists from API
 * 30, and converts them to WindowInsetsCompat for AndroidX inset handling.
 */
package app.insets

import android.content.Context
import android.view.WindowManager
import androidx.core.view.WindowInsetsCompat

object WindowInsetsHelper {
    // 通过当前 WindowMetrics 获取窗口 insets
    fun getWindowInsets(context: Context): WindowInsetsCompat {
        val windowManager = context.getSystemService(WindowManager::class.java)
        val windowMetrics = windowManager.currentWindowMetrics
        val insets = windowMetrics.windowInsets

        return WindowInsetsCompat.toWindowInsetsCompat(insets)
    }
}
