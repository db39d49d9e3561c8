package push

import android.util.Log

import com.umeng.message.api.UPushRegisterCallback

import provider.PushProvider

/**
 * The last resort provider (kind 22), never supported, and the Umeng register callback (kind 12),
 * which logs the device token or the failure.
 */
class FallbackProvider(
    @JvmField val kind: Int,
    @JvmField val flag: Boolean,
) : PushProvider, UPushRegisterCallback {

    override val isSupported: Boolean
        get() = false

    override fun onSuccess(deviceToken: String?) {
        when (kind) {
            12 -> Log.i(TAG, "[友盟推送] ✅ 注册成功 deviceToken=$deviceToken")
        }
    }

    override fun onFailure(errCode: String?, errDesc: String?) {
        when (kind) {
            12 -> Log.e(TAG, "[友盟推送] ❌ 注册失败 code=$errCode, desc=$errDesc")
        }
    }

    companion object {
        private const val TAG = "MKZY-MainApplication"
    }
}
