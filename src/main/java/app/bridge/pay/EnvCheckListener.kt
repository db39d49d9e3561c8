package app.bridge.pay

import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.atomic.AtomicBoolean

import mke.ziyoux.mkzy.MainActivity

/**
 * Answers checkEnv exactly once, on the main thread: true when the SDK reports the environment
 * usable (600024), false on any failure.
 */
class EnvCheckListener(
    private val activity: MainActivity,
    private val result: MethodChannel.Result
) : TokenResultListener {

    private val answered = AtomicBoolean(false)

    override fun onTokenSuccess(ret: String?) {
        val code = try { TokenRet.fromJson(ret).code } catch (_: Exception) { null }
        if (code != "600024") {
            onTokenFailed(ret)
        } else if (answered.compareAndSet(false, true)) {
            activity.handler.post { result.success(true) }
        }
    }

    override fun onTokenFailed(ret: String?) {
        if (answered.compareAndSet(false, true)) {
            activity.handler.post(BoolResultTask(0, result))
        }
    }
}
