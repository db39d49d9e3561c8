/*
 * Groups static helpers used across the SDK. createInfo is the main flow: under lock it makes sure
 * a single ConfigHolder exists and has been started, and takes the holder's cached text or loads
 * it. It then removes one trailing newline and returns a new DeviceInfo stamped with a generated
 * UUID and the current time, after running computeChecksum on it. Below API 29, isTraceEnabled
 * fills traceTagApp and isTagEnabledMethod on its first reflective call, reuses them afterward,
 * and routes failures to logReflectionError. The remaining helpers stand alone: DES decryption,
 * Base64 decoding, permission and blank checks, coroutine starting, reflection guarding and
 * truncation.
 */
package app.support

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Trace
import android.util.Base64
import android.util.Log
import com.tencent.wxop.stat.common.f_2
import report.ReportManager
import strings.StringUtils
import uuid.UuidGenerator
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.reflect.KClass

object SdkUtils {

    @JvmField
    var auxiliaryMethod: Method? = null

    @JvmField
    var cachedMethod: Method? = null

    // =========================================================================
    // Method: createInfo
    //
    // 读取配置数据并拼装 DeviceInfo 对象。
    // 数据来源：ConfigHolder
    // 安全：通过锁保证单例访问的线程安全性
    // =========================================================================

    @JvmStatic
    fun createInfo(context: Context?): DeviceInfo? {
        // A null context returns before any lock is taken or any ConfigHolder is created.
        context ?: return null
        // lock serializes every call of this method, so holder creation and DeviceInfo assembly do
        // not overlap between its callers.
        synchronized(lock) {
            if (ConfigHolder.instance == null) {
                synchronized(ConfigHolder.instanceLock) {
                    if (ConfigHolder.instance == null) {
                        // also assigns instance before start() runs, so the holder is already
                        // published while start() executes. start() is called only on the holder
                        // created here.
                        ConfigHolder(context).also { ConfigHolder.instance = it }.start()
                    }
                }
            }

            val holderInstance = ConfigHolder.instance
            val configData = synchronized(holderInstance) {
                // Under the holder's own monitor, load() runs only when cached is null; otherwise
                // the cached value is reused as is.
                holderInstance.cached ?: holderInstance.load()
            }

            if (StringUtils.isBlank(configData)) return null

            // Only one trailing \n is removed: "a\n\n" becomes "a\n", and "a\r\n" becomes "a\r".
            val rawConfig = if (configData.endsWith("\n"))
                configData.substring(0, configData.length - 1)
            else
                configData

            val deviceInfo = DeviceInfo().apply {
                val now = System.currentTimeMillis()
                uuid = UuidGenerator.generate()
                // id copies the freshly generated uuid, so both fields hold the same value.
                id = this.uuid
                info = rawConfig
                timestamp = now
            }

            computeChecksum(deviceInfo)
            return deviceInfo
        }
    }

    // =========================================================================
    // Method: decryptDes
    //
    // 使用 DES 算法解密字符串。
    // 解密流程：Base64 解码 → DES 解密 → 二进制转字符串
    // =========================================================================

    @JvmStatic
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        InvalidKeySpecException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * The key string is Base64 of the raw key bytes. DESKeySpec uses its first 8 bytes and throws
     * InvalidKeyException when fewer are given. "DES" without mode or padding uses the provider's
     * default transformation.
     */
    fun decryptDes(token: String, key: String): String {
        val cipher = javax.crypto.Cipher.getInstance("DES")
        val desKeySpec = javax.crypto.spec.DESKeySpec(Base64.decode(key, Base64.DEFAULT))
        val secretKey = javax.crypto.SecretKeyFactory.getInstance("DES")
            .generateSecret(desKeySpec)

        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, secretKey)
        val encrypted = Base64.decode(token, Base64.DEFAULT)
        val decrypted = cipher.doFinal(encrypted)
        // The bytes are decoded with the platform default charset. Every character at or below a
        // space is then stripped from both ends, such as trailing NUL or newline characters.
        return String(decrypted, Charset.defaultCharset()).trim { it <= ' ' }
    }

    // =========================================================================
    // Method: computeChecksum
    //
    // 计算 DeviceInfo 的 Adler32 校验值。
    // 校验范围：info + uuid + timestamp + extra + id
    // 注意：计算结果未被使用
    // =========================================================================

    @JvmStatic
    fun computeChecksum(deviceInfo: DeviceInfo) {
        val dataToHash = buildString {
            append(deviceInfo.info)
            append(deviceInfo.uuid)
            append(deviceInfo.timestamp)
            append(deviceInfo.extra)
            append(deviceInfo.id)
        }

        // A blank concatenation skips hashing; otherwise the text is hashed as its UTF-8 bytes.
        if (!StringUtils.isBlank(dataToHash)) {
            java.util.zip.Adler32().apply {
                reset()
                update(dataToHash.toByteArray())
                value // 触发校验计算
            }
        }
    }

    // =========================================================================
    // Method: flushStats
    //
    // 通过 ReportManager 触发上报，参数未被使用。
    // =========================================================================

    @JvmStatic
    fun flushStats(activityName1: String?, activityName2: String?) {
        ReportManager.instance().upload(null)
    }

    // =========================================================================
    // Method: printStackTraceToString
    //
    // 将异常堆栈写入字符串，结果不返回。
    // =========================================================================

    @JvmStatic
    fun printStackTraceToString(throwable: Throwable?) {
        // A null throwable leaves the writer empty. Any Throwable raised while printing is
        // swallowed, so this method does not throw.
        try {
            val stringWriter = StringWriter()
            throwable?.printStackTrace(PrintWriter(stringWriter))
            stringWriter.toString()
        } catch (e: Throwable) {
            // 忽略异常
        }
    }

    // =========================================================================
    // Method: hasPermission
    //
    // 检查应用是否拥有指定权限。
    // 安全：通过 PackageManager 标准方式检查权限
    // =========================================================================

    @JvmStatic
    fun hasPermission(context: Context?, permission: String?): Boolean {
        return try {
            // A null context throws on !! and is caught like any other failure, logged under the
            // MID tag, and gives false. The result is true only when PackageManager reports
            // PERMISSION_GRANTED.
            context!!.packageManager.checkPermission(permission, context.packageName) ==
                    PackageManager.PERMISSION_GRANTED
        } catch (e: Throwable) {
            Log.e("MID", "checkPermission error", e)
            false
        }
    }

    // =========================================================================
    // Method: isNotBlank
    //
    // 检查字符串是否非空且包含实际内容。
    // 实现：按 Java trim 规则去除首尾空白后判断
    // =========================================================================

    @JvmStatic
    fun isNotBlank(str: String?): Boolean {
        // Characters at or below U+0020 count as blank: "\t\n" gives false, while a lone
        // non-breaking space (U+00A0) is kept and gives true.
        return str != null && str.trim { it <= ' ' }.isNotEmpty()
    }

    // =========================================================================
    // Method: selectDouble
    //
    // 选择双精度浮点数。
    // 实现细节：如果 a 为 NaN，返回 b；如果 b 不为 NaN 且 a != b，
    //           返回 NaN；否则返回 a
    // =========================================================================

    @JvmStatic
    fun selectDouble(a: Double, b: Double): Double {
        if (a.isNaN()) {
            return b
        }
        // Examples: (NaN, 2.0) gives 2.0, (1.0, NaN) gives 1.0, (1.0, 1.0) gives 1.0 and (1.0,
        // 2.0) gives NaN. 0.0 and -0.0 compare equal here, so (0.0, -0.0) returns 0.0.
        return if (b.isNaN() || a == b) {
            a
        } else {
            Double.NaN
        }
    }

    // =========================================================================
    // Method: returnsType
    //
    // 检查方法返回值类型是否为指定类型。
    // 实现：使用反射获取返回类型
    // =========================================================================

    @JvmStatic
    fun returnsType(method: Method, type: KClass<*>): Boolean {
        // This is exact Class equality, so a subtype return does not match. Int::class.java is the
        // primitive int, which matches a method declared to return int but not one returning
        // Integer.
        return method.returnType == type.java
    }

    // =========================================================================
    // Method: decodeString
    //
    // Base64 解码并经 f_2.b 处理后转为字符串。
    // 解码步骤：Base64 解码 → f_2.b 处理 → UTF-8 解码 → 清理空白字符
    // 失败时返回原字符串
    // =========================================================================

    @JvmStatic
    fun decodeString(encodedString: String?): String? {
        if (encodedString == null) return null

        return try {
            // Base64.DEFAULT accepts line breaks in the input. Any failure, such as invalid Base64
            // or an exception from f_2.b, returns the input unchanged.
            val decoded = Base64.decode(encodedString.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            val processed = f_2.b(decoded)
            // After decoding, both ends are trimmed and tabs, newlines and carriage returns are
            // removed anywhere, while inner spaces stay: " a\tb\n c " becomes "ab c".
            val utf8String = String(processed, Charsets.UTF_8)

            // 清理空白字符：去除制表符、换行符、回车符
            utf8String
                .trim { it <= ' ' }
                .replace("\t", "")
                .replace("\n", "")
                .replace("\r", "")
        } catch (e: Throwable) {
            Log.e("MID", "decode error", e)
            encodedString
        }
    }

    // =========================================================================
    // Method: logReflectionError
    //
    // 记录反射调用错误。
    // InvocationTargetException 会将其 cause 重新抛出，其余异常仅记录日志
    // =========================================================================

    @JvmStatic
    fun logReflectionError(methodName: String?, throwable: Exception?) {
        // Only InvocationTargetException, which wraps what the invoked method threw, leads to a
        // throw. A RuntimeException cause is rethrown as is; any other cause, such as an
        // IOException or an Error, is wrapped in a RuntimeException. Lookup failures like
        // NoSuchMethodException are only logged at verbose level under the Trace tag.
        if (throwable is InvocationTargetException) {
            // InvocationTargetException 的 cause 通常包含原始异常
            val cause = throwable.cause
            if (cause is RuntimeException) {
                throw cause
            }
            throw RuntimeException(cause)
        } else {
            Log.v(
                "Trace",
                "Unable to call $methodName via reflection",
                throwable
            )
        }
    }

    // =========================================================================
    // Method: isTraceEnabled
    //
    // 检查 Trace 跟踪是否启用。
    // API 29 以下通过反射调用 Trace.isTagEnabled
    // =========================================================================

    @JvmStatic
    fun isTraceEnabled(): Boolean {
        // Android API 29+ 直接查询
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Trace.isEnabled exists from API 29, so older releases take the reflective path.
            return Trace.isEnabled()
        }

        return try {
            // Android API < 29 需要使用反射，首次调用时缓存
            if (isTagEnabledMethod == null) {
                // The cache test looks only at isTagEnabledMethod. traceTagApp is assigned before
                // it, so a cached method always comes with its tag value. The static field and
                // method are used with a null receiver.
                traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                isTagEnabledMethod = Trace::class.java.getMethod(
                    "isTagEnabled",
                    java.lang.Long.TYPE
                )
            }
            // 调用 isTagEnabled(TRACE_TAG_APP) 方法
            isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
        } catch (e: Exception) {
            // This call runs inside the catch block, so a RuntimeException thrown by
            // logReflectionError leaves isTraceEnabled instead of reaching return false. Only
            // non-invocation failures end in false.
            logReflectionError("isTagEnabled", e)
            false
        }
    }

    // =========================================================================
    // Method: startCancellable
    //
    // 创建协程并以可取消方式恢复执行。
    // 创建失败时以异常恢复 completion 后重新抛出
    // =========================================================================

    @JvmStatic
    fun <R, T> startCancellable(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
        try {
            // createCoroutineUnintercepted builds the coroutine without running it. intercepted()
            // applies the dispatcher from completion's context, and resuming with Unit starts the
            // body there.
            val intercepted = block.createCoroutineUnintercepted(receiver, completion).intercepted()
            intercepted.resumeWith(Result.success(Unit))
        } catch (e: Throwable) {
            // completion receives the failure and the exception is still rethrown, so the caller
            // sees it through both paths.
            completion.resumeWith(Result.failure(e))
            throw e
        }
    }

    // =========================================================================
    // Method: guardReflection
    //
    // 执行反射检查并记录失败信息。
    // 类或方法不存在时记录日志并返回 false
    // =========================================================================

    @JvmStatic
    fun guardReflection(errorMessage: String?, block: () -> Boolean): Boolean {
        // Only ClassNotFoundException and NoSuchMethodException are caught and turned into false;
        // any other exception from block propagates. A false result is logged only when
        // errorMessage is non-null.
        return try {
            val result = block()
            if (!result && errorMessage != null) {
                Log.e("ReflectionGuard", errorMessage)
            }
            result
        } catch (e: ClassNotFoundException) {
            Log.e("ReflectionGuard", "ClassNotFound: " + (errorMessage ?: ""))
            false
        } catch (e: NoSuchMethodException) {
            Log.e("ReflectionGuard", "NoSuchMethod: " + (errorMessage ?: ""))
            false
        }
    }

    // =========================================================================
    // Method: truncate
    //
    // 将字符串截断到最多 127 个字符。
    // =========================================================================

    @JvmStatic
    fun truncate(value: String): String {
        // Length counts UTF-16 units: a 127-unit string is returned unchanged, while a 200-unit
        // string is cut to its first 127 units.
        if (value.length <= 127) {
            return value
        }
        return value.substring(0, 127)
    }

    // =========================================================================
    // 内部状态字段
    // =========================================================================

    /** Trace 标签应用值 */
    @JvmField
    var traceTagApp = 0L

    /** 缓存的 Trace.isTagEnabled 方法 */
    @JvmField
    var isTagEnabledMethod: Method? = null

    /** 配置缓存 */
    @JvmField
    var cachedInfo: DeviceInfo? = null

    /** 同步锁 */
    @JvmField
    val lock = Any()
}
