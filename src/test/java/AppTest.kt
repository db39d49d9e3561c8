/*
 * Robolectric tests that build MainActivity before each test and drive it mostly through its
 * Flutter channels under com.example.my_muke/, comparing the maps the channels answer. The helpers
 * call, install, started and ret wrap a channel call, a package install, the next launched
 * activity and a token result. Other tests call listeners, click handlers and static helpers
 * directly, or feed activity and permission results into the activity. Static state outlives each
 * activity, so reset puts back what the tests set.
 */
import android.Manifest
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import app.bridge.pay.AliAuthListener
import app.bridge.pay.EnvCheckListener
import app.bridge.pay.NativeChannelHandler
import app.bridge.pay.SwitchTask
import callback.AuthViewCallback
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.model.TokenRet
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.umeng.commonsdk.UMConfigure
import java.io.File
import mke.ziyoux.mkzy.MainActivity
import mke.ziyoux.mkzy.MainApplication
import mke.ziyoux.mkzy.wxapi.WXPayEntryActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun reset() {
        MainActivity.wechatEventSink = null
        PhoneNumberAuthHelper.setCarrierToken(null)
        UMConfigure.appKey = null
        ShadowApplication.setProcessName(app.packageName)
    }

    /**
     * The result is whatever the Reply collected: a value, null for a void result, or the string
     * notImplemented.
     */
    private fun call(channel: String, method: String, args: Any? = null) = Reply().also {
        activity.flutterEngine.dartExecutor.binaryMessenger.invokeMethod("com.example.my_muke/$channel", method, args, it)
    }.answer()

    /**
     * A PackageInfo that has only a name is enough for lookups by package name to find it.
     */
    private fun install(packageName: String) = shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName })

    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * EnvCheckListener parses this with TokenRet.fromJson and reads its code.
     */
    private fun ret(code: String, msg: String = "") = TokenRet.toJson(code, msg, null)

    // ---- start: MainApplication and MainActivity ----

    @Test
    fun mainProcessRegistersVendorChannelsAndSkipsUmeng() {
        val log = logs("MKZY-MainApplication")
        assertTrue(log.any { "小米 未配置" in it })
        assertTrue(log.any { "OPPO 未配置" in it })
        // Huawei fails without HMS Core; Honor is still registered after it.
        assertTrue(log.any { "华为 注册异常" in it } && log.any { "荣耀 注册成功" in it })
        assertTrue(log.any { "主进程，跳过" in it })
        assertNull(UMConfigure.appKey)
    }

    @Test
    fun otherProcessInitialisesUmengAndRegistersPush() {
        // Installing HMS Core first turns the Huawei line from an exception into a success.
        install("com.huawei.hwid")
        // The :channel process name is what sends onCreate down the Umeng branch.
        ShadowApplication.setProcessName("mke.ziyoux.mkzy:channel")
        ShadowLog.clear()
        app.onCreate()
        assertEquals("umeng_app_key_placeholder", UMConfigure.appKey)
        assertEquals("default", UMConfigure.channel)
        val log = logs("MKZY-MainApplication")
        assertTrue(log.any { "华为 注册成功" in it })
        // FallbackProvider kind 12 logs a failed Umeng registration in this form, here with code
        // -1.
        assertTrue(log.any { "注册失败 code=-1" in it })
    }

    @Test
    fun isConfiguredRejectsBlankChineseAndVendorPlaceholders() {
        assertFalse(MainApplication.isConfigured(" ", "key"))
        assertFalse(MainApplication.isConfigured("小米AppID", "key"))
        // Any key that names a vendor fails; OPPO and VIVO are checked in both upper and lower
        // case.
        for (name in listOf("OPPO", "oppo", "华为", "小米", "魅族", "VIVO", "vivo", "荣耀")) {
            assertFalse(MainApplication.isConfigured("id", "${name}_key"))
        }
        // The id passes despite its spaces, and the mixed-case Oppo in the key is not one of the
        // rejected spellings.
        assertTrue(MainApplication.isConfigured(" 2882303761517 ", "Oppo_key"))
    }

    @Test
    fun activityDrawsUnderLightStatusBarAndRegistersChannels() {
        assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)
        assertEquals(APPEARANCE_LIGHT_STATUS_BARS, activity.window.insetsController!!.systemBarsAppearance)
        // This is compared as an ordered list, so adding a channel or changing the order breaks
        // the check.
        val names = listOf("ali_auth", "alipay", "app_info", "device_info", "media_selector", "notification_permission", "wechat_pay", "wechat_pay_callback")
        assertEquals(names.map { "com.example.my_muke/$it" }, activity.flutterEngine.dartExecutor.binaryMessenger.channels())
    }

    // ---- channels ----

    @Test
    fun deviceInfoAndAppInfo() {
        // The id is stored padded with spaces and a newline, and the answer is trimmed to abc123.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, " abc123 \n")
        assertEquals(mapOf("androidId" to "abc123", "brand" to "robolectric", "model" to "robolectric"), call("device_info", "getDeviceInfo"))
        assertEquals(mapOf("packageName" to "mke.ziyoux.mkzy", "versionName" to "1.0.0", "versionCode" to 1L), call("app_info", "getAppInfo"))
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        // wechat_pay_callback is left out because it is an event stream that is listened to, not
        // called.
        for (channel in listOf("device_info", "wechat_pay", "alipay", "ali_auth", "notification_permission", "media_selector", "app_info")) {
            assertEquals(channel, "notImplemented", call(channel, "nope"))
        }
    }

    @Test
    fun wechatPayChecksItsParametersAndTheApp() {
        // full has no package field, so it reaches field validation only once WeChat is installed,
        // and then fails there.
        val full = mapOf("partnerId" to "p", "prepayId" to "wx1", "nonceStr" to "n", "timeStamp" to 42, "paySign" to "s")
        // The checks run in this order: unparsable payInfo, missing fields, WeChat not installed,
        // then validation.
        assertEquals(failed("支付参数解析失败"), call("wechat_pay", "pay", mapOf("payInfo" to "not json")))
        assertEquals(failed("支付参数不完整"), call("wechat_pay", "pay", mapOf("payInfo" to "{\"partnerId\": \"p\"}")))
        assertEquals(failed("未安装微信，请先安装微信客户端"), call("wechat_pay", "pay", mapOf("payInfo" to full)))
        install(IWXAPI.WECHAT_PACKAGE)
        assertEquals(failed("支付参数校验失败"), call("wechat_pay", "pay", mapOf("payInfo" to full)))
        // payInfo is accepted as a JSON string too; once package Sign=WXPay is added, the launch
        // succeeds.
        val launched = call("wechat_pay", "pay", mapOf("payInfo" to JSONObject(full + ("package" to "Sign=WXPay")).toString()))
        assertEquals(mapOf("resultStatus" to "LAUNCHED", "memo" to "", "result" to "", "launched" to true), launched)
        val sent = started()
        assertEquals(IWXAPI.WECHAT_PACKAGE, sent.`package`)
        // The Int timeStamp 42 reaches WeChat's intent as the string 42.
        assertEquals("42", sent.getStringExtra("timeStamp"))
    }

    @Test
    fun wechatPayResultReachesTheEventStreamUntilCancelled() {
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        val events = Reply()
        messenger.listen("com.example.my_muke/wechat_pay_callback", null, events)
        // The entry activity is started with errCode -2 in its intent.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent().putExtra(IWXAPI.EXTRA_ERR_CODE, -2)).setup().get()
        assertEquals(mapOf("errCode" to -2), events.answer())
        assertTrue(entry.isFinishing)
        // After cancel the sink is null, so a later result is only logged under WeChatPay and the
        // stream keeps its single value.
        messenger.cancel("com.example.my_muke/wechat_pay_callback", null)
        MainActivity.postWechatPayResult(0)
        idle()
        assertEquals(1, events.values.size)
        assertTrue(logs("WeChatPay").any { "wxEventSink is null" in it })
    }

    @Test
    fun extractOrderStringRules() {
        // Strings are trimmed; blank strings, and values that are not text such as 5, give null.
        assertEquals("a=1", MainActivity.extractOrderString(" a=1 "))
        assertNull(MainActivity.extractOrderString("  "))
        assertNull(MainActivity.extractOrderString(5))
        // A JSON object string gives its orderStr, while a JSON array string is kept as written.
        assertEquals("x", MainActivity.extractOrderString("{\"orderStr\": \"x\"}"))
        assertEquals("[1]", MainActivity.extractOrderString("[1]"))
        // In a map, orderInfo is taken rather than the plain string under data.
        assertEquals("o", MainActivity.extractOrderString(mapOf("data" to "d", "orderInfo" to "o")))
        assertEquals("a=1", MainActivity.extractOrderString(mapOf("data" to mapOf("orderStr" to "a=1"))))
        // A map with none of the known keys comes back as its JSON text.
        assertEquals("{\"k\":\"v\"}", MainActivity.extractOrderString(mapOf("k" to "v")))
        // A JSONObject's data object comes back as JSON text rather than as its orderStr, unlike
        // the map case above.
        assertEquals("{\"orderStr\":\"y\"}", MainActivity.extractOrderString(JSONObject("{\"data\": {\"orderStr\": \"y\"}}")))
        assertEquals("{\"k\":1}", MainActivity.extractOrderString(JSONObject("{\"k\": 1}")))
    }

    @Test
    fun alipayPaysOnABackgroundThreadAndAnswersFailures() {
        // orderString is read from the map, and the SDK's cancel status 6001 still reports
        // launched as true.
        assertEquals(mapOf("resultStatus" to "6001", "memo" to "用户取消", "result" to "", "launched" to true),
            call("alipay", "pay", mapOf("payInfo" to mapOf("orderString" to "app_id=1"))))
        assertEquals(failed("支付参数解析失败"), call("alipay", "pay", mapOf("payInfo" to " ")))
        val reply = Reply()
        // SwitchTask runs on its own thread and answers through the Reply it holds; a null order
        // gives the empty-order failure.
        Thread(SwitchTask(activity, null, reply)).start()
        assertEquals(failed("orderInfo is empty"), reply.answer())
    }

    @Test
    fun checkEnvAnswersOnce() {
        // The answer is false both for an empty sdkInfo and for a set sdkInfo while the helper has
        // no carrier token.
        assertEquals(false, call("ali_auth", "checkEnv", mapOf("sdkInfo" to "")))
        assertEquals(false, call("ali_auth", "checkEnv", mapOf("sdkInfo" to "info")))
        PhoneNumberAuthHelper.setCarrierToken("tok")
        assertEquals(true, call("ali_auth", "checkEnv", mapOf("sdkInfo" to "info")))
        val reply = Reply()
        // Only the first report answers. 600001 is not 600024, so it is passed on as a failure and
        // answers false; the two later reports find answered already set.
        val listener = EnvCheckListener(activity, reply)
        listener.onTokenSuccess(ret("600001"))
        listener.onTokenFailed(ret("600008"))
        listener.onTokenSuccess(ret("600024"))
        assertEquals(false, reply.answer())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun loginConfiguresTheAuthPageAndAnswersTheToken() {
        // Without sdkInfo the code is empty; without a token, the helper's 600008 and its message
        // come back.
        assertEquals(mapOf("success" to false, "code" to "", "message" to "Android SDK 尚未配置 sdkInfo"), call("ali_auth", "login", mapOf("sdkInfo" to "")))
        assertEquals(mapOf("success" to false, "code" to "600008", "message" to "移动网络未开启"), call("ali_auth", "login", mapOf("sdkInfo" to "info")))
        PhoneNumberAuthHelper.setCarrierToken("tok")
        assertEquals(mapOf("success" to true, "token" to "tok"), call("ali_auth", "login", mapOf("sdkInfo" to "info")))
        // The page setup is read back from the helper: the two registered views, the login button
        // text, and the privacy alert's width and height.
        val helper = PhoneNumberAuthHelper.getInstance(app, null)
        assertEquals(listOf("auto_register_tip", "switch_msg"), helper.registerViews.keys.toList())
        assertEquals("本机号码一键登录", helper.authUIConfig.values["logBtnText"])
        assertEquals(listOf(320, 100), listOf("privacyAlertWidth", "privacyAlertHeight").map { helper.authUIConfig.values[it] })
        // Once the login is answered, the page is not showing and the activity holds no helper;
        // quitLoginPage then answers null.
        assertFalse(helper.isLoginPageShown)
        assertNull(activity.authHelper)
        assertEquals(null, call("ali_auth", "quitLoginPage"))
    }

    @Test
    fun authFailuresClicksAndTheSmsViewCompleteThePendingLogin() {
        // Sets a fresh pending login result, runs the action and any posted work, then returns the
        // single answer. When there is not exactly one answer it returns the count, so 0 means
        // nothing was answered.
        fun pending(action: () -> Unit): Any? {
            val reply = Reply()
            activity.pendingLoginResult = reply
            action()
            idle()
            return reply.values.singleOrNull() ?: reply.values.size
        }
        val listener = AliAuthListener(activity)
        val sms = mapOf("success" to false, "code" to "700002", "message" to "__SWITCH_SMS__")
        val cancelled = mapOf("success" to false, "code" to "700000", "message" to "")
        // 700010 is answered as a cancel, with code 700000 and an empty message, even though it
        // carries a message of its own.
        assertEquals(cancelled, pending { listener.onTokenFailed(ret("700010", "x")) })
        assertEquals(sms, pending { listener.onTokenFailed(ret("700001")) })
        // An unknown code goes into the message in parentheses; a null result gives an empty code.
        assertEquals(mapOf("success" to false, "code" to "123", "message" to "登录失败 (123)"), pending { listener.onTokenFailed(ret("123")) })
        assertEquals(mapOf("success" to false, "code" to "", "message" to "登录失败"), pending { listener.onTokenFailed(null) })
        // A success report whose code is 600001 answers nothing, so the login stays pending.
        assertEquals(0, pending { listener.onTokenSuccess(ret("600001")) })
        // Kind 0 handles auth page clicks: 700001 switches to SMS, 700002 with isChecked false
        // answers nothing, and 700011 cancels even when its JSON is unreadable.
        val clicks = NativeChannelHandler(activity, 0)
        assertEquals(sms, pending { clicks.onClick("700001", activity, null) })
        assertEquals(0, pending { clicks.onClick("700002", activity, "{\"isChecked\": false}") })
        assertEquals(cancelled, pending { clicks.onClick("700011", activity, "bad json") })
        assertEquals(sms, pending { AuthViewCallback(activity, 9).onClick(activity) })
    }

    @Test
    fun notificationPermissionChannel() {
        assertEquals(true, call("notification_permission", "isNotificationEnabled"))
        assertEquals(null, call("notification_permission", "openNotificationSettings"))
        val settings = started()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("mke.ziyoux.mkzy", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        assertEquals(null, call("notification_permission", "openAppPermissionSettings"))
        assertEquals(Uri.parse("package:mke.ziyoux.mkzy"), started().data)
    }

    @Test
    fun mediaSelectorPicksAndSavesImagesAndVideos() {
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        val pick = Reply()
        messenger.invokeMethod("com.example.my_muke/media_selector", "launchLimitedMediaSelector", mapOf("includeVideo" to true), pick)
        // The picker is launched for result with code 10086; the types go in EXTRA_MIME_TYPES and
        // the intent's type stays null.
        val intent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10086, intent.requestCode)
        assertEquals(MediaStore.ACTION_PICK_IMAGES, intent.intent.action)
        assertNull(intent.intent.type)
        assertEquals(listOf("image/*", "video/*"), intent.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // While that pick is still pending, a second launch answers busy.
        assertEquals(mapOf("success" to false, "reason" to "busy"), call("media_selector", "launchLimitedMediaSelector"))
        Robolectric.setupContentProvider(Launch.Files::class.java, "launch.files")
        // createTempFile keeps the name as its suffix, so the three files end in .jpg, .txt and
        // .mp4.
        val files = listOf("a.jpg", "b.txt", "c.mp4").map { name -> File.createTempFile("pick", name).also { it.writeText("data") } }
        val data = Intent().apply {
            clipData = ClipData.newRawUri("m", Uri.parse("content://launch.files" + files[0].path))
            files.drop(1).forEach { clipData!!.addItem(ClipData.Item(Uri.parse("content://launch.files" + it.path))) }
        }
        shadowOf(activity).callOnActivityResult(10086, android.app.Activity.RESULT_OK, data)
        // All three count as picked, but only the image and the video are saved; the text file
        // adds no error.
        assertEquals(mapOf("success" to true, "pickedCount" to 3, "savedCount" to 2, "errors" to emptyList<String>()), pick.answer())
        assertEquals(listOf("image/*"), MainActivity.getMediaTypes(false, false))
    }

    @Test
    fun cancelledOrEmptyPickAnswersNothingPicked() {
        // A cancel with no data (result 0) and an OK with an empty intent both answer zero picked.
        for (data in listOf(null, Intent())) {
            val pick = Reply()
            activity.pendingPickResult = pick
            shadowOf(activity).callOnActivityResult(10086, if (data == null) 0 else -1, data)
            assertEquals(mapOf("success" to true, "pickedCount" to 0), pick.answer())
            assertNull(activity.pendingPickResult)
        }
    }

    @Test
    fun userSelectedAccessAsksForTheFullPermissionFirst() {
        // Only the user-selected grant is held, so launching asks for the full image permission
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        val pick = Reply()
        activity.flutterEngine.dartExecutor.binaryMessenger.invokeMethod("com.example.my_muke/media_selector", "launchLimitedMediaSelector", null, pick)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(10087, request.requestCode)
        assertEquals(listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED), request.requestedPermissions.toList())
        // One of the two granted (0 granted, -1 denied) gives grantedCount 1 of totalCount 2, via
        // permission_reselect.
        activity.onRequestPermissionsResult(10087, request.requestedPermissions, intArrayOf(0, -1))
        assertEquals(mapOf("success" to true, "via" to "permission_reselect", "grantedCount" to 1, "totalCount" to 2), pick.answer())
    }
}
