/*
 * Chooses one PushProvider for the running device and keeps it in cachedProvider for the rest of
 * the process, next to small shared helpers for logging, network type, preferences, MIME lookup,
 * media scanning and parcels. getPushProvider is the entry point: on a cache miss it calls
 * createPushProvider, which tests Build manufacturer, brand, display and model strings and values
 * returned by c_2.t in a fixed order where the first match wins. When that result is null or
 * unsupported, it falls back to VendorProvider types 9 and 6 and lastly FallbackProvider. The four
 * log methods read the same three flags, so clearing mcsLogEnabled silences them all.
 */
package app.push

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import app.support.SdkUtils
import com.bumptech.glide.c_2
import devices.PrizeProvider
import push.FallbackProvider
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.r_2
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.z_2
import oem.DefaultHuaweiProvider
import oem.HonorProvider
import oem.HuaweiProvider
import oem.MiuiProvider
import oem.OppoProvider
import platform.XiaomiProvider
import provider.PushProvider
import vendor.VendorProvider

object PushUtils {

    // =========================================================================
    // 提供者管理：获取或创建适合设备的提供者实现
    // 缓存机制：首次获取后缓存，后续直接返回，避免重复初始化
    // 降级策略：无法创建专属实现时，依次尝试类型 9、类型 6 的实现，最后使用 Fallback 实现
    // =========================================================================

    @JvmField
    var cachedProvider: PushProvider? = null

    /**
     * A non-Application context is swapped for its applicationContext, and null stays null. Once a
     * provider is cached, every later call returns it whatever context is passed, so providers
     * keep the first caller's context. cachedProvider briefly holds the raw createPushProvider
     * result, which may be null or unsupported, but each later branch overwrites it, so on return
     * it always equals the returned provider. Example: an unmatched device gets null from
     * createPushProvider; if neither VendorProvider type 9 nor type 6 reports isSupported,
     * FallbackProvider(22, false) is cached and returned with no support check.
     */
    @JvmStatic
    fun getPushProvider(context: Context?): PushProvider {
        // 非 Application 上下文时改用 ApplicationContext，防止 Activity 泄漏
        val appContext = if (context != null && context !is Application) context.applicationContext else context

        // 缓存命中，直接返回
        val cached = cachedProvider
        if (cached != null) return cached

        // 尝试创建专属提供者
        val provider = createPushProvider(appContext)
        cachedProvider = provider

        // 专属提供者可用时直接返回
        if (provider != null && provider.isSupported) {
            return provider
        }

        // 降级策略1：使用类型9的通用实现
        val vendorProvider = VendorProvider(appContext, 9, false)
        if (vendorProvider.isSupported) {
            cachedProvider = vendorProvider
            return vendorProvider
        }

        // 降级策略2：使用类型6的备选实现
        val altVendorProvider = VendorProvider(appContext, 6, false)
        if (altVendorProvider.isSupported) {
            cachedProvider = altVendorProvider
            return altVendorProvider
        }

        // 降级策略3：使用最终Fallback实现
        cachedProvider = FallbackProvider(22, false)
        return cachedProvider!!
    }

    // =========================================================================
    // 提供者创建：根据设备厂商/品牌/ROM 系统属性选择对应实现
    // 小米设备：带 GMS 或海外版 MIUI 时使用类型 6 的实现
    // =========================================================================

    @JvmStatic
    fun createPushProvider(context: Context?): PushProvider? {
        // Branch order matters because checks overlap: Lenovo, ZUK and Motorola all map to type 7,
        // and Meizu by name or FLYME in Build.DISPLAY maps to type 8. A device with manufacturer
        // HUAWEI and brand HONOR skips the Honor branch and reaches HuaweiProvider. The only null
        // result comes from the end of the catch path of the Coolpad package lookup.
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND

        // 联想 / ZUK
        if (manufacturer.equals("LENOVO", true) ||
            brand.equals("LENOVO", true) ||
            brand.equals("ZUK", true)) {
            return VendorProvider(context, 7, false)
        }

        // 摩托罗拉
        val upperManufacturer = manufacturer.uppercase()
        val upperBrand = brand.uppercase()
        // This is a substring match on the upper-cased names, so any manufacturer or brand
        // containing MOTO, such as MOTOROLA, lands here.
        if (upperManufacturer.contains("MOTO") ||
            upperBrand.contains("MOTO") ||
            brand.equals("MOTOROLA", true)) {
            return VendorProvider(context, 7, false)
        }

        // 魅族
        if (manufacturer.equals("MEIZU", true) ||
            brand.equals("MEIZU", true)) {
            return VendorProvider(context, 8, false)
        }
        // Flyme 系统
        val displayId = Build.DISPLAY.uppercase()
        if (displayId.contains("FLYME")) {
            return VendorProvider(context, 8, false)
        }

        // 努比亚
        if (manufacturer.equals("NUBIA", true) ||
            brand.equals("NUBIA", true)) {
            return VendorProvider(context, 10, false)
        }

        // 小米 / 红米 / 黑鲨 / MIUI
        if (manufacturer.equals("XIAOMI", true) ||
            brand.equals("XIAOMI", true) ||
            brand.equals("REDMI", true) ||
            manufacturer.equals("BLACKSHARK", true) ||
            brand.equals("BLACKSHARK", true) ||
            !TextUtils.isEmpty(c_2.t("ro.miui.ui.version.name", ""))) {
            // Since || binds looser than &&, this reads as: the GMS value is non-empty, or the
            // region is not CN and mod_device ends in _global. Example: a device with no GMS
            // value, region IN and a mod_device ending in _global gets VendorProvider type 6,
            // while the same device with region CN gets XiaomiProvider. The block is also entered
            // for any brand whenever the MIUI version value is non-empty.
            if (!TextUtils.isEmpty(c_2.t("ro.com.google.gmsversion", "")) ||
                !c_2.t("ro.miui.region", "").equals("CN", true) &&
                c_2.t("ro.product.mod_device", "").endsWith("_global")) {
                return VendorProvider(context, 6, false)
            }
            return XiaomiProvider(context)
        }

        // 三星
        if (manufacturer.equals("SAMSUNG", true) ||
            brand.equals("SAMSUNG", true)) {
            return VendorProvider(context, 11, false)
        }

        // VIVO
        if (manufacturer.equals("VIVO", true) ||
            brand.equals("VIVO", true) ||
            !TextUtils.isEmpty(c_2.t("ro.vivo.os.version", ""))) {
            return VendorProvider(context, 12, false)
        }

        // 华硕
        if (manufacturer.equals("ASUS", true) ||
            brand.equals("ASUS", true)) {
            return VendorProvider(context, 3, false)
        }

        // 荣耀（非华为品牌）：可用时直接返回
        if (manufacturer.equals("HONOR", true) ||
            brand.equals("HONOR", true)) {
            // A HONOR name paired with HUAWEI in the other field skips this block, and an
            // unsupported HonorProvider does not return. Both cases continue into the Huawei check
            // below, which also accepts HONOR, so they get HuaweiProvider.
            if (!manufacturer.equals("HUAWEI", true) &&
                !brand.equals("HUAWEI", true)) {
                val honorProvider = HonorProvider(context)
                if (honorProvider.isSupported) {
                    return honorProvider
                }
            }
        }

        // 华为: 通过多种方式检测华为设备
        if (manufacturer.equals("HUAWEI", true) ||
            brand.equals("HUAWEI", true) ||
            manufacturer.equals("HONOR", true) ||
            brand.equals("HONOR", true) ||
            // 检测华为特有系统类
            try {
                // Any Throwable from the class lookup or the invoke, for example when the class is
                // absent, counts as not Huawei. A null getOsBrand result becomes an empty string
                // and also counts as false.
                val buildEx = Class.forName("com.huawei.system.BuildEx")
                val osBrand = buildEx.getMethod("getOsBrand").invoke(buildEx)?.toString() ?: ""
                osBrand.isNotEmpty()
            } catch (e: Throwable) { false } ||
            // 检测EMUI/MagicUI系统属性
            !TextUtils.isEmpty(c_2.t("ro.build.version.emui", "")) ||
            !TextUtils.isEmpty(c_2.t("ro.build.version.magic", ""))) {
            return HuaweiProvider(context)
        }

        // OPPO / REALME / OnePlus
        if (manufacturer.equals("OPPO", true) ||
            brand.equals("OPPO", true) ||
            brand.equals("REALME", true) ||
            !TextUtils.isEmpty(c_2.t("ro.build.version.opporom", "")) ||
            manufacturer.equals("ONEPLUS", true) ||
            brand.equals("ONEPLUS", true)) {
            // This branch never yields null: an unsupported OppoProvider is replaced by
            // DefaultHuaweiProvider without checking that provider's isSupported.
            val oppoProvider = OppoProvider(context)
            if (oppoProvider.isSupported) {
                return oppoProvider
            }
            // OppoProvider 不可用时使用备选实现
            return DefaultHuaweiProvider(context)
        }

        // 酷派
        val upperModel = Build.MODEL.uppercase()
        if (upperManufacturer.contains("COOL") ||
            upperBrand.contains("COOL") ||
            upperModel.contains("COOL")) {
            return VendorProvider(context, 4)
        }
        // 已安装酷派设备标识服务时同样使用酷派实现，否则按其他系统属性判断
        try {
            // getPackageInfo throws when the package is not installed. A null context throws on !!
            // inside the same try. Both cases continue through the checks in the catch block. If
            // the package is found, execution leaves the try and returns VendorProvider type 4 at
            // the end.
            context!!.packageManager.getPackageInfo("com.coolpad.deviceidsupport", 0)
        } catch (e: Throwable) {
            // ro.odm.manufacturer 为 PRIZE
            if (c_2.t("ro.odm.manufacturer", "").equals("PRIZE", true)) {
                // The PRIZE, Freeme and uiversion checks run only after the package lookup failed,
                // and the first one that matches wins.
                return PrizeProvider(context, 15)
            }
            // Freeme 系统
            val freemeLabel = c_2.t("ro.build.freeme.label", "")
            if (!TextUtils.isEmpty(freemeLabel)) {
                return VendorProvider(context, 5, false)
            }
            // 存在 ro.build.uiversion 属性
            val uiVersion = c_2.t("ro.build.uiversion", "")
            if (!TextUtils.isEmpty(uiVersion)) {
                // MiuiProvider is configured through its enabled and context properties instead of
                // constructor arguments.
                val miuiProvider = MiuiProvider()
                miuiProvider.enabled = true
                miuiProvider.context = context
                return miuiProvider
            }
            // A null result makes getPushProvider go on to VendorProvider types 9 and 6 and then
            // FallbackProvider.
            return null
        }

        return VendorProvider(context, 4)
    }

    // =========================================================================
    // 工具方法：网络状态检测、日志输出、调试设置
    // =========================================================================

    @JvmField
    var prefs: SharedPreferences? = null

    /**
     * Gates logDebug and logDebugTag; both also need mcsLogEnabled.
     */
    @JvmField
    var debugEnabled = true

    /**
     * Gates logError and logErrorTag, again together with mcsLogEnabled.
     */
    @JvmField
    var errorEnabled = true

    /**
     * All four log methods read this flag, so setting it to false silences every MCS log line
     * regardless of the other two flags.
     */
    @JvmField
    var mcsLogEnabled = true

    // 获取SharedPreferences（懒加载）
    @JvmStatic
    @Synchronized
    fun getPrefs(context: Context?): SharedPreferences? {
        // @Synchronized on the object makes the first creation happen once. The context is read
        // only on that first call, where a null context throws on !!. Later calls return the
        // stored instance even for null. Device-protected storage keeps the file readable before
        // the user unlocks the device.
        if (prefs == null) {
            prefs = context!!.createDeviceProtectedStorageContext()
                .getSharedPreferences("aegis", Context.MODE_PRIVATE)
        }
        return prefs
    }

    // 网络状态检测：返回"0"(无网络/其他)/"1"(移动)/"2"(WiFi)/"3"(WiFi且SIM卡存在、有权限并开启移动数据)
    @JvmStatic
    fun getNetworkType(context: Context?): String {
        // A null context, no active network and any network type other than mobile or WiFi all
        // give "0".
        context ?: return "0"

        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = manager.activeNetworkInfo

        return networkInfo?.let { info ->
            when (info.type) {
                ConnectivityManager.TYPE_MOBILE -> "1"
                ConnectivityManager.TYPE_WIFI -> {
                    // On WiFi, "3" needs all three conditions: SIM state not ABSENT,
                    // CHANGE_NETWORK_STATE granted, and getMobileDataEnabled returning true. If
                    // any one is false the result is "2". Any Throwable, such as the reflective
                    // method not being found or not being invocable, is passed to
                    // printStackTraceToString and also yields "2".
                    try {
                        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        // 检查SIM卡状态（非 SIM_STATE_ABSENT）
                        val isSimPresent = telephonyManager.simState != TelephonyManager.SIM_STATE_ABSENT
                        // 检查网络设置权限
                        val hasCellPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                        // 检测移动数据开关（hidden API反射）
                        val getter = ConnectivityManager::class.java.getDeclaredMethod("getMobileDataEnabled")
                        // Lets the reflective invoke below go through even when the declared
                        // method is not accessible to this caller.
                        getter.isAccessible = true
                        val isMobileDataOn = getter.invoke(manager) as Boolean
                        if (isSimPresent && hasCellPermission && isMobileDataOn) "3" else "2"
                    } catch (e: Throwable) {
                        SdkUtils.printStackTraceToString(e)
                        "2"
                    }
                }
                else -> "0"
            }
        } ?: "0"
    }

    // =========================================================================
    // 日志输出：MCS日志输出，可通过日志开关控制
    // =========================================================================

    @JvmStatic
    fun logDebug(message: String?) {
        if (debugEnabled && mcsLogEnabled) {
            // A null message is still logged, because the template renders it as MCS-->null.
            Log.d("mcssdk---", "MCS-->$message")
        }
    }

    @JvmStatic
    fun logDebugTag(tag: String?, message: String?) {
        if (debugEnabled && mcsLogEnabled) {
            Log.d(tag, "MCS-->$message")
        }
    }

    @JvmStatic
    fun logError(message: String?) {
        if (errorEnabled && mcsLogEnabled) {
            Log.e("mcssdk---", "MCS-->$message")
        }
    }

    @JvmStatic
    fun logErrorTag(tag: String?, message: String?) {
        if (errorEnabled && mcsLogEnabled) {
            Log.e(tag, "MCS-->$message")
        }
    }

    // =========================================================================
    // 边界检查：防止数组越界
    // =========================================================================

    @JvmStatic
    fun checkToIndex(toIndex: Int, size: Int) {
        // A toIndex equal to size passes: with size 5, toIndex 5 returns normally and 6 throws.
        if (toIndex > size) {
            throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }

    // =========================================================================
    // MIME类型推断：根据文件扩展名推断MIME类型
    // =========================================================================

    @JvmStatic
    fun getMimeType(extension: String): String? {
        // Empty input returns null without a lookup. The extension is lower-cased, so PNG and png
        // map alike. An extension MimeTypeMap does not know also gives null.
        if (extension.isEmpty()) return null
        return MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(extension.lowercase())
    }

    // =========================================================================
    // 媒体扫描：扫描文件并更新媒体数据库，返回扫描回调的结果
    // =========================================================================

    @JvmStatic
    suspend fun scanMediaFile(context: Context, uri: Uri, mimeType: String?): Any? {
        // 根据uri查询文件路径
        val cursor = context.contentResolver.query(uri, arrayOf("_data"), null, null, null)
            ?: throw Exception("Uri $uri could not be found")
        // use closes the cursor whether the path is read or an exception is thrown. A null cursor
        // and an empty result raise the same not-found Exception, and a missing _data column
        // throws from getColumnIndexOrThrow. The suspension that follows lasts until the
        // continuation passed into scanFile's callback argument is resumed. Cancelling the
        // coroutine does not stop a scan already handed to MediaScannerConnection.
        val filePath = cursor.use {
            if (!cursor.moveToFirst()) {
                throw Exception("Uri $uri could not be found")
            }
            cursor.getString(cursor.getColumnIndexOrThrow("_data"))
        }

        // 挂起协程等待扫描完成
        return suspendCancellableCoroutine<Any?> { continuation ->
            MediaScannerConnection.scanFile(
                context,
                arrayOf(filePath),
                arrayOf(mimeType),
                com.mhz.savegallery.saver_gallery.utils.b_2(continuation, filePath)
            )
        }
    }

    // =========================================================================
    // Parcelable解析：标志位非 0 时读取对象，否则返回 null
    // =========================================================================

    @JvmStatic
    fun readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
        // One int flag is read first, so the writer must put a non-zero int before the object and
        // 0 for null. The flag is consumed in both cases, so the parcel position moves by one int
        // even when null is returned.
        return if (parcel.readInt() != 0) {
            creator.createFromParcel(parcel)
        } else {
            null
        }
    }

    // =========================================================================
    // Method: awaitCoroutine
    //
    // 不经调度直接启动协程；未挂起时尝试完成 scope 并返回结果。
    // =========================================================================

    @JvmStatic
    fun <T> awaitCoroutine(
        scope: kotlinx.coroutines.internal.p_2<T>,
        value: kotlinx.coroutines.internal.p_2<T>,
        block: suspend kotlinx.coroutines.internal.p_2<T>.() -> T
    ): Any? {
        // 启动协程并获取结果
        val result = try {
            // Runs block right away on the calling thread, with value as receiver and scope as
            // completion. A synchronous throw is converted with r_2(e, false) and then handled as
            // a result.
            block.startCoroutineUninterceptedOrReturn(value, scope)
        } catch (e: Throwable) {
            r_2(e, false)
        }

        // 如果结果不是挂起标记，处理完成结果
        if (result !== COROUTINE_SUSPENDED) {
            val completedValue = scope.J(result)

            if (completedValue === z_2.e) {
                // 等待子任务完成，返回挂起标记
                return COROUTINE_SUSPENDED
            }

            // 如果是失败结果，抛出异常
            return if (completedValue is r_2) {
                throw completedValue.a
            } else {
                z_2.t(completedValue)
            }
        }

        // When block suspended, its eventual result is delivered to scope as completion instead of
        // being returned here.
        return COROUTINE_SUSPENDED
    }
}
