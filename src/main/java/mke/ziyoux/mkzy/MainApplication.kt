/*
 * Registers the app with several phone-vendor push channels and, outside the main process, starts
 * the Umeng push SDK. Everything runs from onCreate, which reads the manifest meta-data and passes
 * vendor credentials through isConfigured before calling each vendor register method. Each vendor
 * call sits in its own try block, so a failure in one channel does not stop the later ones. Umeng
 * initialisation runs only when the process name differs from the package name.
 */
package mke.ziyoux.mkzy

import android.app.Application
import android.util.Log
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import push.FallbackProvider
import org.android.agoo.honor.HonorRegister
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

/**
 * 应用主 Application 类
 *
 * - 所有进程均根据 AndroidManifest meta-data 注册厂商推送通道（小米、华为、OPPO、VIVO、荣耀）。
 * - 非主进程中从 meta-data 读取 AppKey / Channel / MessageSecret，执行 UMConfigure.init() 并调用 PushAgent.register()。
 * - 主进程跳过友盟核心初始化，由 Flutter 层负责。
 */
class MainApplication : Application() {

    /**
     * Vendor channels are registered in every process, while the Umeng init step depends on
     * isMainProcess.
     */
    override fun onCreate() {
        super.onCreate()

        // 获取当前进程名
        val processName = Application.getProcessName()
        val packageName = packageName
        // Any process whose name is not exactly the package name counts as non-main and goes
        // through Umeng init below.
        val isMainProcess = processName == packageName

        Log.i(TAG, "====================================================")
        Log.i(TAG, "onCreate() 进程: $processName (pid=${android.os.Process.myPid()})")
        Log.i(TAG, "           主进程=$isMainProcess")
        Log.i(TAG, "====================================================")

        // 读取 manifest meta-data，读取失败时视为无配置
        val metaData = try {
            // If this lookup throws or has no meta-data, metaData is null and the vendor channel
            // block is skipped entirely, with nothing logged.
            packageManager
                .getApplicationInfo(packageName, android.content.pm.PackageManager.GET_META_DATA)
                .metaData
        } catch (e: Throwable) {
            null
        }

        // ── 注册厂商通道（所有进程均执行）──
        if (metaData != null) {
            // ── 小米 ──
            try {
                // The prefixes are stripped, so a stored value of "appid=123" becomes "123". A
                // missing key yields "", which isConfigured rejects.
                val xiaomiAppId = metaData.getString("org.android.agoo.xiaomi.app_id")
                    ?.replace("appid=", "") ?: ""
                val xiaomiAppKey = metaData.getString("org.android.agoo.xiaomi.app_key")
                    ?.replace("appkey=", "") ?: ""
                if (isConfigured(xiaomiAppId, xiaomiAppKey)) {
                    MiPushRegistar.register(this, xiaomiAppId, xiaomiAppKey)
                    Log.i(TAG, "[厂商通道] ✅ 小米 注册成功")
                } else {
                    Log.w(TAG, "[厂商通道] ⚠️ 小米 未配置真实 AppID/AppKey（当前=$xiaomiAppId），跳过")
                }
            } catch (e: Throwable) {
                Log.e(TAG, "[厂商通道] ❌ 小米 注册异常", e)
            }

            // ── 华为 ──
            try {
                // Unlike Xiaomi and OPPO, Huawei, VIVO and Honor are registered without passing
                // credentials through isConfigured. Only a thrown exception stops them.
                HuaWeiRegister.register(this)
                Log.i(TAG, "[厂商通道] ✅ 华为 注册成功")
            } catch (e: Throwable) {
                Log.w(TAG, "[厂商通道] ⚠️ 华为 注册异常（需 HMS Core + 真实 AppID）: ${e.message}")
            }

            // ── OPPO ──
            try {
                val oppoAppKey = metaData.getString("org.android.agoo.oppo.app_key") ?: ""
                val oppoAppSecret = metaData.getString("org.android.agoo.oppo.app_secret") ?: ""
                if (isConfigured(oppoAppKey, oppoAppSecret)) {
                    OppoRegister.register(this, oppoAppKey, oppoAppSecret)
                    Log.i(TAG, "[厂商通道] ✅ OPPO 注册成功")
                } else {
                    Log.w(TAG, "[厂商通道] ⚠️ OPPO 未配置真实 AppKey/AppSecret，跳过")
                }
            } catch (e: Throwable) {
                Log.e(TAG, "[厂商通道] ❌ OPPO 注册异常", e)
            }

            // ── VIVO ──
            try {
                // Unlike the other vendors, a VIVO success is not logged.
                VivoRegister.register(this)
            } catch (e: Throwable) {
                Log.w(TAG, "[厂商通道] ⚠️ VIVO 注册异常（需真实 AppID/AppKey）: ${e.message}")
            }

            // ── 荣耀 ──
            try {
                HonorRegister.register(this)
                Log.i(TAG, "[厂商通道] ✅ 荣耀 注册成功")
            } catch (e: Throwable) {
                Log.w(TAG, "[厂商通道] ⚠️ 荣耀 注册异常（需真实 AppID）: ${e.message}")
            }
        }

        // ── 友盟推送初始化（仅非主进程）──
        if (!isMainProcess) {
            Log.i(TAG, "[$processName] 非主进程，执行友盟核心初始化...")
            // Meta-data is fetched again here, separately from the earlier lookup. A failure at
            // this point is caught by the outer catch and does not affect the vendor channels
            // already registered.
            try {
                // 从 AndroidManifest meta-data 读取友盟 AppKey 和渠道
                val appInfo = packageManager.getApplicationInfo(
                    packageName, android.content.pm.PackageManager.GET_META_DATA
                )
                val umengMetaData = appInfo.metaData
                if (umengMetaData != null) {
                    val appKey = umengMetaData.getString("UMENG_APPKEY") ?: ""
                    // A missing channel falls back to "default" and a missing secret to "". Only
                    // an empty app key blocks init.
                    val channel = umengMetaData.getString("UMENG_CHANNEL") ?: "default"
                    val messageSecret = umengMetaData.getString("UMENG_MESSAGE_SECRET") ?: ""

                    if (appKey.isEmpty()) {
                        Log.e(TAG, "[友盟推送] ❌ UMENG_APPKEY 为空，跳过初始化！")
                    } else {
                        UMConfigure.init(
                            this,
                            appKey,
                            channel,
                            UMConfigure.DEVICE_TYPE_PHONE,
                            messageSecret
                        )
                        // Logging is switched off only after init has run.
                        UMConfigure.setLogEnabled(false)
                        Log.i(TAG, "[友盟推送] ✅ UMConfigure.init() 完成")

                        // PushAgent.register() 触发推送服务注册，结果通过回调返回
                        PushAgent.getInstance(this).register(FallbackProvider(12, false))
                        Log.i(TAG, "[友盟推送] ✅ PushAgent.register() 已调用（回调异步返回）")
                    }
                }
            } catch (e: Throwable) {
                Log.e(TAG, "[友盟推送] ❌ initUmengPushForNonMainProcess 异常", e)
            }
        } else {
            Log.i(TAG, "[$processName] 主进程，跳过友盟核心初始化（由 Flutter 层负责）")
        }
    }

    companion object {
        /**
         * Every log line in this class uses this tag.
         */
        private const val TAG = "MKZY-MainApplication"

        /**
         * 判断推送配置是否有效（排除空值、含中文的值以及含厂商名称的占位符）
         */
        @JvmStatic
        fun isConfigured(appId: String, appKey: String): Boolean {
            // 去除首尾空格后判断
            val id = appId.trim()
            // Trimming first means a value made only of spaces counts as empty and is rejected.
            val key = appKey.trim()

            // 空值判断
            if (id.isEmpty() || key.isEmpty()) return false

            // 排除所有含中文字符的值
            val containsChinese = Regex("[\\u4e00-\\u9fa5]")
            // Any character in the range U+4E00 to U+9FA5 rejects the pair. For example, an id of
            // "小米ID" fails here even if the key looks valid.
            if (containsChinese.containsMatchIn(id) || containsChinese.containsMatchIn(key)) return false

            // 含厂商名称的值视为占位符
            val placeholderKeywords = listOf("OPPO", "oppo", "华为", "小米", "魅族", "VIVO", "vivo", "荣耀")

            // The match is a case-sensitive substring test against the listed spellings only. For
            // example, "OPPO_KEY" fails, but a value containing "Oppo" does not match any keyword.
            for (kw in placeholderKeywords) {
                if (id.contains(kw) || key.contains(kw)) return false
            }

            // For example, id "abc123" with key "def456" passes every check and returns true.
            return true
        }
    }
}
