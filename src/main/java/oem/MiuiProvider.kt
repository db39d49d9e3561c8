package oem

import android.content.Context
import android.text.TextUtils

import com.bumptech.glide.c_2

import provider.PushProvider

/** The provider of ROMs that set ro.build.uiversion: supported once enabled with a context, on such a ROM. */
class MiuiProvider : PushProvider {
    @JvmField
    var enabled = false

    @JvmField
    var context: Context? = null

    override val isSupported: Boolean
        get() = enabled && context != null && !TextUtils.isEmpty(c_2.t("ro.build.uiversion", ""))
}
