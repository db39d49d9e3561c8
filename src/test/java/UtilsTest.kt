/*
 * Robolectric tests that pin down the results of PushUtils, SdkUtils and WindowInsetsHelper.
 * Device identity is faked through ShadowBuild, ShadowSystemProperties and fake installed
 * packages, and the push provider chosen is read back as a kind number or a class. PushUtils and
 * ConfigHolder keep static state (cached provider, log switch, config instance), so each test's
 * changes are cleared afterwards. The remaining tests feed shadows (connectivity, telephony, MIME
 * map, logs) and compare the outputs or logged lines.
 */
import android.content.Context
import android.content.pm.PackageInfo
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Trace
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.WindowManager
import android.webkit.MimeTypeMap
import app.insets.WindowInsetsHelper
import app.push.PushUtils
import app.support.ConfigHolder
import app.support.SdkUtils
import devices.PrizeProvider
import java.io.File
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.internal.p_2
import kotlinx.coroutines.runBlocking
import oem.DefaultHuaweiProvider
import oem.HonorProvider
import oem.HuaweiProvider
import oem.MiuiProvider
import oem.OppoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowSystemProperties
import platform.XiaomiProvider
import push.FallbackProvider
import report.ReportManager
import vendor.VendorProvider

/** The OS's media scanner: it reports each file scanned, under a media URI. */
@Implements(MediaScannerConnection::class)
class ScannerShadow {
    companion object {
        /**
         * JvmStatic is needed because MediaScannerConnection.scanFile is static, and Robolectric
         * matches the shadow method to it as a static method.
         */
        @JvmStatic
        @Implementation
        fun scanFile(context: Context, paths: Array<String>, types: Array<String?>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
            // Only the first path is reported, always with the same media URI and on the calling
            // thread; the types argument is ignored, so the scan test can compare against this
            // fixed URI.
            callback?.onScanCompleted(paths[0], Uri.parse("content://media/external/file/7"))
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * getPushProvider caches its result in cachedProvider, and one test turns logging off, so
     * without this reset the provider or log state would leak into later tests.
     */
    @After
    fun reset() {
        PushUtils.cachedProvider = null
        PushUtils.mcsLogEnabled = true
        ConfigHolder.instance = null
    }

    /**
     * Registers empty package entries so that package-presence checks find these names installed.
     */
    private fun install(vararg packages: String) = packages.forEach {
        shadowOf(app.packageManager).installPackage(PackageInfo().also { info -> info.packageName = it })
    }

    /**
     * System properties are reset first so that overrides from an earlier call don't leak in. A
     * plain VendorProvider is reduced to its kind number, and any other result to its class (or
     * null). For example, device("vivo") gives 12.
     */
    private fun device(manufacturer: String, brand: String = manufacturer, vararg properties: Pair<String, String>): Any? {
        ShadowSystemProperties.reset()
        ShadowBuild.setManufacturer(manufacturer)
        ShadowBuild.setBrand(brand)
        properties.forEach { ShadowSystemProperties.override(it.first, it.second) }
        // The exact-class test makes a VendorProvider subclass report its class rather than its
        // kind.
        return PushUtils.createPushProvider(app).let { if (it is VendorProvider && it.javaClass == VendorProvider::class.java) it.kind else it?.javaClass }
    }

    // ---- PushUtils ----

    @Test
    fun createPushProviderPicksTheVendor() {
        // A match on either the manufacturer or the brand picks the vendor: LENOVO, ZUK and
        // motorola all give kind 7.
        assertEquals(7, device("LENOVO", "x"))
        assertEquals(7, device("x", "ZUK"))
        assertEquals(7, device("motorola", "x"))
        assertEquals(8, device("Meizu"))
        assertEquals(10, device("nubia"))
        assertEquals(11, device("samsung"))
        assertEquals(12, device("vivo"))
        assertEquals(3, device("asus"))
        assertEquals(HuaweiProvider::class.java, device("HUAWEI"))
        // The model is not reset by device(), so it stays set for the yulong call, which expects
        // kind 4.
        ShadowBuild.setModel("Coolpad COOL 20")
        assertEquals(4, device("yulong"))
    }

    @Test
    fun createPushProviderReadsTheRomProperties() {
        // A MIUI version property is enough for XiaomiProvider whatever the manufacturer. The next
        // two cases (an Indian region with a global mod device, or a GMS version) expect kind 6
        // instead.
        assertEquals(XiaomiProvider::class.java, device("x", "x", "ro.miui.ui.version.name" to "V14"))
        assertEquals(6, device("Xiaomi", "Redmi", "ro.miui.region" to "IN", "ro.product.mod_device" to "fuxi_global"))
        assertEquals(6, device("Xiaomi", "Redmi", "ro.com.google.gmsversion" to "14"))
        assertEquals(HuaweiProvider::class.java, device("x", "x", "ro.build.version.emui" to "EmotionUI_14"))
        assertEquals(DefaultHuaweiProvider::class.java, device("x", "realme"))
        assertEquals(PrizeProvider::class.java, device("x", "x", "ro.odm.manufacturer" to "prize"))
    }

    @Test
    fun createPushProviderFallsToFreemeUiversionOrNone() {
        // An unknown device with no ROM properties gets no provider at all.
        assertNull(device("x"))
        assertEquals(5, device("x", "x", "ro.build.freeme.label" to "FreemeOS"))
        assertEquals(MiuiProvider::class.java, device("x", "x", "ro.build.uiversion" to "360UI"))
        // The 360UI override from the previous call is still set, so this direct call also yields
        // a MiuiProvider, which is checked to be enabled, supported and bound to the application
        // context.
        val miui = PushUtils.createPushProvider(app) as MiuiProvider
        assertTrue(miui.enabled && miui.context === app && miui.isSupported)
        // The installed package survives the property reset in device(), so a device with no other
        // identifying trait gets kind 4, the same as yulong.
        install("com.coolpad.deviceidsupport")
        assertEquals(4, device("x"))
    }

    @Test
    fun honorAndOppoNeedTheirService() {
        // Without their ID service packages, HONOR falls back to HuaweiProvider and OPPO to
        // DefaultHuaweiProvider. Once both packages are installed they get their own providers.
        assertEquals(HuaweiProvider::class.java, device("HONOR"))
        assertEquals(DefaultHuaweiProvider::class.java, device("OPPO"))
        install("com.hihonor.id", "com.heytap.openid")
        assertEquals(HonorProvider::class.java, device("HONOR"))
        assertEquals(OppoProvider::class.java, device("OPPO"))
    }

    @Test
    fun getPushProviderCachesAndFallsBack() {
        // Unlike createPushProvider (where samsung gives 11), getPushProvider here returns an
        // unsupported FallbackProvider until a service package is installed. The result is cached,
        // so the test clears cachedProvider before each re-check. The packages stay installed in
        // turn, so msa (9) wins over GMS (6), and Samsung's service (11) wins over both. An
        // Activity context works as well as the application.
        ShadowBuild.setManufacturer("samsung")
        val fallback = PushUtils.getPushProvider(app)
        assertTrue(fallback is FallbackProvider && !fallback.isSupported)
        assertSame(fallback, PushUtils.getPushProvider(app))
        install("com.google.android.gms")
        PushUtils.cachedProvider = null
        assertEquals(6, (PushUtils.getPushProvider(Robolectric.setupActivity(android.app.Activity::class.java)) as VendorProvider).kind)
        install("com.mdid.msa")
        PushUtils.cachedProvider = null
        assertEquals(9, (PushUtils.getPushProvider(app) as VendorProvider).kind)
        install("com.samsung.android.deviceidservice")
        PushUtils.cachedProvider = null
        assertEquals(11, (PushUtils.getPushProvider(app) as VendorProvider).kind)
    }

    @Test
    fun getNetworkType() {
        // A null context gives "0", as does an Ethernet network and no active network. Mobile
        // gives "1".
        assertEquals("0", PushUtils.getNetworkType(null))
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun type(type: Int): String {
            connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
            return PushUtils.getNetworkType(app)
        }
        assertEquals("1", type(ConnectivityManager.TYPE_MOBILE))
        assertEquals("0", type(ConnectivityManager.TYPE_ETHERNET))
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        telephony.setDataEnabled(true)
        // Maps subscription id -1 to this same shadowed manager, so a per-subscription lookup for
        // that id sees the SIM and data state set above.
        telephony.setTelephonyManagerForSubscriptionId(-1, app.getSystemService(TelephonyManager::class.java))
        // With a ready SIM and data on, Wi-Fi gives "2". Granting CHANGE_NETWORK_STATE raises it
        // to "3", and an absent SIM drops it back to "2" even with the permission.
        assertEquals("2", type(ConnectivityManager.TYPE_WIFI))
        shadowOf(app).grantPermissions("android.permission.CHANGE_NETWORK_STATE")
        assertEquals("3", type(ConnectivityManager.TYPE_WIFI))
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertEquals("2", type(ConnectivityManager.TYPE_WIFI))
        connectivity.setActiveNetworkInfo(null)
        assertEquals("0", PushUtils.getNetworkType(app))
    }

    @Test
    fun smallPushUtilities() {
        // A null context still returns the same preferences object, so getPrefs holds on to the
        // first instance.
        assertSame(PushUtils.getPrefs(app), PushUtils.getPrefs(null))
        PushUtils.logDebug("a")
        PushUtils.logError("b")
        PushUtils.logDebugTag("T", "c")
        PushUtils.logErrorTag("T", "d")
        PushUtils.mcsLogEnabled = false
        PushUtils.logDebug("e")
        PushUtils.logErrorTag("T", "f")
        // Untagged logs go under "mcssdk---" and tagged ones under their own tag, all prefixed
        // "MCS-->". After mcsLogEnabled is false, neither e nor f is logged.
        assertEquals(listOf("MCS-->a", "MCS-->b"), logs("mcssdk---"))
        assertEquals(listOf("MCS-->c", "MCS-->d"), logs("T"))
        // A toIndex equal to the size passes; 4 against 3 throws with the exact message below.
        PushUtils.checkToIndex(3, 3)
        assertEquals("toIndex (4) is greater than size (3).", assertThrows(IndexOutOfBoundsException::class.java) { PushUtils.checkToIndex(4, 3) }.message)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg")
        // The extension is lowercased before lookup, so "JPG" finds the "jpg" mapping. An empty
        // extension gives null.
        assertEquals("image/jpeg", PushUtils.getMimeType("JPG"))
        assertNull(PushUtils.getMimeType(""))
        // Each value is preceded by an int flag: 0 reads back as null with nothing more consumed,
        // and 1 means a Bundle follows. The two reads must run in this order.
        val parcel = Parcel.obtain()
        parcel.writeInt(0)
        parcel.writeInt(1)
        parcel.writeBundle(Bundle().apply { putString("k", "v") })
        parcel.setDataPosition(0)
        assertNull(PushUtils.readNullableParcelable(parcel, Bundle.CREATOR))
        assertEquals("v", (PushUtils.readNullableParcelable(parcel, Bundle.CREATOR) as Bundle).getString("k"))
    }

    @Test
    @Config(shadows = [ScannerShadow::class])
    fun scanMediaFileAnswersTheScansResult() {
        // Registers the Launch.Files provider under the authority "launch.files", so a content URI
        // built from the temp file's path resolves to it. An unknown authority fails with the
        // message checked below.
        Robolectric.setupContentProvider(Launch.Files::class.java, "launch.files")
        val file = File.createTempFile("scan", ".jpg")
        val uri = Uri.parse("content://launch.files" + file.path)
        assertEquals(Uri.parse("content://media/external/file/7"), runBlocking { PushUtils.scanMediaFile(app, uri, "image/jpeg") })
        val error = assertThrows(Exception::class.java) { runBlocking { PushUtils.scanMediaFile(app, Uri.parse("content://none/1"), null) } }
        assertEquals("Uri content://none/1 could not be found", error.message)
    }

    @Test
    fun awaitCoroutineRunsTheBlockWithoutDispatch() {
        val scope = p_2<Int>()
        // The block's result comes back directly when it finishes without suspending, and its
        // exception propagates. A block that suspends yields COROUTINE_SUSPENDED.
        assertEquals(5, PushUtils.awaitCoroutine(scope, scope) { 5 })
        assertEquals("boom", assertThrows(IllegalStateException::class.java) { PushUtils.awaitCoroutine(scope, scope) { error("boom") } }.message)
        assertSame(COROUTINE_SUSPENDED, PushUtils.awaitCoroutine(scope, scope) { suspendCoroutine { } })
        // With one active child recorded on the scope, even a block that finishes at once yields
        // COROUTINE_SUSPENDED instead of its value.
        scope.activeChildren = 1
        assertSame(COROUTINE_SUSPENDED, PushUtils.awaitCoroutine(scope, scope) { 6 })
    }

    // ---- SdkUtils ----

    @Test
    fun createInfoReadsTheStoredConfig() {
        // A null context and a missing config file both give null.
        assertNull(SdkUtils.createInfo(null))
        assertNull(SdkUtils.createInfo(app))
        // Clears the cached config so that the file written next is the one read.
        ConfigHolder.instance = null
        File(app.filesDir, ConfigHolder.FILE_NAME).writeText("channel=7\n")
        val before = System.currentTimeMillis()
        val info = SdkUtils.createInfo(app)!!
        // The trailing newline of the stored text is dropped. The 36-character uuid fits the
        // hyphenated UUID string form, and the id reuses it.
        assertEquals("channel=7", info.info)
        assertEquals(36, info.uuid.length)
        assertEquals(info.uuid, info.id)
        assertTrue(info.timestamp >= before)
    }

    @Test
    fun decryptDes() {
        // DESKeySpec takes its key from the first 8 bytes, and this key is exactly 8. decryptDes
        // receives the key Base64-encoded and is expected to trim the surrounding spaces and
        // newline from the plaintext.
        val key = "k3y-8byt".toByteArray()
        val cipher = Cipher.getInstance("DES")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key)))
        val token = Base64.encodeToString(cipher.doFinal("  secret text \n".toByteArray()), Base64.DEFAULT)
        assertEquals("secret text", SdkUtils.decryptDes(token, Base64.encodeToString(key, Base64.DEFAULT)))
    }

    @Test
    fun smallSdkUtilities() {
        // flushStats with two nulls still sends the pending report, and ReportManager logs it as
        // "report r1".
        ReportManager.instance().pending.add("r1")
        SdkUtils.flushStats(null, null)
        assertEquals(listOf("report r1"), logs("ReportManager"))
        SdkUtils.printStackTraceToString(null)
        assertTrue(SdkUtils.hasPermission(app, "android.permission.ACCESS_NETWORK_STATE"))
        assertFalse(SdkUtils.hasPermission(null, "android.permission.ACCESS_NETWORK_STATE"))
        assertTrue(SdkUtils.isNotBlank(" a ") && !SdkUtils.isNotBlank(" \n") && !SdkUtils.isNotBlank(null))
        // selectDouble returns the non-NaN value when the other is NaN and the common value when
        // both are equal. Two different numbers, such as 1.0 and 2.0, give NaN.
        assertEquals(2.0, SdkUtils.selectDouble(Double.NaN, 2.0), 0.0)
        assertEquals(1.0, SdkUtils.selectDouble(1.0, Double.NaN), 0.0)
        assertEquals(1.0, SdkUtils.selectDouble(1.0, 1.0), 0.0)
        assertTrue(SdkUtils.selectDouble(1.0, 2.0).isNaN())
        // trim returns String and so matches. length returns int and does not.
        assertTrue(SdkUtils.returnsType(String::class.java.getMethod("trim"), String::class))
        assertFalse(SdkUtils.returnsType(String::class.java.getMethod("length"), String::class))
        // Every whitespace character is removed from the decoded text, not only the ends. The
        // input "a" comes back unchanged, and null stays null.
        assertEquals("hithere", SdkUtils.decodeString(Base64.encodeToString(" hi\tthere\r\n ".toByteArray(), Base64.DEFAULT)))
        assertEquals("a", SdkUtils.decodeString("a"))
        assertNull(SdkUtils.decodeString(null))
        assertEquals(Trace.isEnabled(), SdkUtils.isTraceEnabled())
        // Text longer than the limit is cut to 127 characters, and shorter text is returned as is.
        assertEquals(127, SdkUtils.truncate("x".repeat(200)).length)
        assertEquals("short", SdkUtils.truncate("short"))
    }

    @Test
    fun logReflectionErrorRethrowsTheCause() {
        val cause = IllegalStateException("inner")
        // An unchecked cause is rethrown as itself, and a checked cause is wrapped in a
        // RuntimeException. Any other exception is only logged under "Trace".
        assertSame(cause, assertThrows(IllegalStateException::class.java) { SdkUtils.logReflectionError("m", InvocationTargetException(cause)) })
        val checked = IOException("io")
        assertSame(checked, assertThrows(RuntimeException::class.java) { SdkUtils.logReflectionError("m", InvocationTargetException(checked)) }.cause)
        SdkUtils.logReflectionError("m", NoSuchMethodException())
        assertEquals(listOf("Unable to call m via reflection"), logs("Trace"))
    }

    @Test
    fun guardReflectionAndStartCancellable() {
        // The block's result is returned. A ClassNotFound or NoSuchMethod exception turns into
        // false with a prefixed log line, and a plain false logs just the name, while true logs
        // nothing.
        assertTrue(SdkUtils.guardReflection("x") { true })
        assertFalse(SdkUtils.guardReflection("not there") { false })
        assertFalse(SdkUtils.guardReflection("c") { throw ClassNotFoundException() })
        assertFalse(SdkUtils.guardReflection("m") { throw NoSuchMethodException() })
        assertEquals(listOf("not there", "ClassNotFound: c", "NoSuchMethod: m"), logs("ReflectionGuard"))
        var result: Result<Int>? = null
        // The continuation is resumed with success(4) before startCancellable returns, since
        // result is read right after with no looper run.
        SdkUtils.startCancellable<String, Int>({ length }, "four", Continuation(EmptyCoroutineContext) { result = it })
        assertEquals(Result.success(4), result)
    }

    // ---- WindowInsetsHelper ----

    @Test
    fun windowInsetsOfTheCurrentWindow() {
        // The expected insets come straight from WindowManager's current window metrics.
        val expected = app.getSystemService(WindowManager::class.java).currentWindowMetrics.windowInsets
        assertEquals(expected, WindowInsetsHelper.getWindowInsets(app).toWindowInsets())
    }
}
