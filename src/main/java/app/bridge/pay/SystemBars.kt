package app.bridge.pay

import android.view.Window
import android.view.WindowInsetsController

object SystemBars {
    // Draws under the transparent status bar with dark icons: the R+ form of the old
    // LAYOUT_FULLSCREEN and LIGHT_STATUS_BAR flags. API 30 and later only.
    @JvmStatic
    fun applyLightStatusBar(window: Window) {
        window.setDecorFitsSystemWindows(false)
        window.insetsController?.setSystemBarsAppearance(
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )
    }
}
