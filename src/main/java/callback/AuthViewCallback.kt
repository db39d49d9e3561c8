package callback

import android.content.Context

import com.mobile.auth.gatewayauth.CustomInterface

import mke.ziyoux.mkzy.MainActivity

/**
 * Kind 9: the auth page's "验证码登录" view. It closes the auth page and completes the pending
 * login with the switch-to-SMS marker, as the SDK's own switch code 700001 does.
 */
class AuthViewCallback(
    private val activity: MainActivity,
    val kind: Int,
) : CustomInterface {
    override fun onClick(context: Context?) {
        when (kind) {
            9 -> {
                activity.dismissAuthPage()
                activity.completePendingLogin("700002", "__SWITCH_SMS__")
            }
        }
    }
}
