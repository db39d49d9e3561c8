/*
 * Hosts the Flutter UI and connects native features to it: configureFlutterEngine registers one
 * event channel for WeChat pay callbacks and several method channels whose handlers receive this
 * activity plus a numeric selector. A handler can park a MethodChannel.Result in
 * pendingLoginResult or pendingPickResult, and the activity answers it later from
 * completePendingLogin, onActivityResult or onRequestPermissionsResult, nulling the field so each
 * call is answered at most once. The one-tap login session keeps its PhoneNumberAuthHelper in
 * authHelper, styles it through configureAuthUi and releases it in clearAuthListeners. Companion
 * helpers convert dp to pixels, build MIME filters, forward WeChat pay codes to the Dart event
 * sink on the main thread, and pull a payment order string out of loosely shaped input.
 */
package mke.ziyoux.mkzy

import app.bridge.pay.EventTask
import app.bridge.pay.NativeChannelHandler
import app.bridge.pay.SwitchTask
import app.bridge.pay.SystemBars
import app.bridge.pay.WxEventStreamHandler
import callback.AuthViewCallback
import channel.AppInfoHandler

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

import java.io.IOException

import org.json.JSONObject

class MainActivity : FlutterActivity() {

    /**
     * Current login SDK session. It is null when no login is running, and clearAuthListeners sets
     * it back to null, so dismissAuthPage and clearAuthListeners are no-ops until a handler
     * assigns it again.
     */
    @JvmField
    var authHelper: PhoneNumberAuthHelper? = null
    /**
     * Dart reply waiting for the login outcome. Only completePendingLogin answers it, and that
     * method clears it in the same step.
     */
    @JvmField
    var pendingLoginResult: MethodChannel.Result? = null
    /**
     * One slot shared by the media-pick flow and the permission re-request flow. Each callback
     * reads it and nulls it before replying, so starting a second flow before the first returns
     * would overwrite the earlier reply.
     */
    @JvmField
    var pendingPickResult: MethodChannel.Result? = null
    /**
     * Instance handler used for login replies. The companion's mainHandler serves the static
     * WeChat path, which has no activity reference.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    /**
     * Removes any XML and view configs registered earlier, so each call starts from only the two
     * custom views added below. It then sets the whole page style in a single AuthUIConfig.
     */
    fun configureAuthUi(context: Context, helper: PhoneNumberAuthHelper) {
        helper.removeAuthRegisterXmlConfig()
        helper.removeAuthRegisterViewConfig()

        // 1. 创建UI：提示文字
        helper.addAuthRegistViewConfig("auto_register_tip",
            AuthRegisterViewConfig.Builder()
                .setView(TextView(context).apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                        // Top margin is 140 dp converted by dpToPx. For example, at density 2.75
                        // it is 140 * 2.75 + 0.5 = 385.5, which truncates to 385 px.
                        setMargins(0, dpToPx(context, 140), 0, 0)
                    }
                    text = "登录后，体验完整功能"
                    gravity = Gravity.CENTER
                    setTextColor(Color.parseColor("#222222"))
                    textSize = 14f
                }).setRootViewId(0).build())

        // 2.创建UI：自定义UI实现验证码登录按钮
        helper.addAuthRegistViewConfig("switch_msg",
            AuthRegisterViewConfig.Builder()
                .setView(TextView(context).apply {
                    layoutParams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(context, 42)
                    ).apply {
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        // MATCH_PARENT width with 28 dp margins on both sides makes the button
                        // span the screen minus 56 dp. The 332 dp top margin is measured from the
                        // parent top because of ALIGN_PARENT_TOP.
                        setMargins(
                            dpToPx(context,28), dpToPx(context,332), dpToPx(context,28), 0
                        )
                    }
                    text = "验证码登录"
                    gravity = Gravity.CENTER
                    setTextColor(Color.parseColor("#222222"))
                    textSize = 16f
                    setBackgroundResource(R.drawable.shape_login_other)
                }).setRootViewId(0).setCustomInterface(AuthViewCallback(this, 9)).build())

        // 3. 授权页方向：Android 8.0 设置为 3，其它版本设置为 7
        val orientation = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_BEHIND else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // 4. 配置授权页样式
        val defaultColor = Color.parseColor("#3373F0")
        val uncheckColor = Color.parseColor("#808080")
        val backGroundColor = Color.parseColor("#F0F0F0")
        // The SDK takes the privacy dialog's size in dp.
        val screenWidth = (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()
        // Height is a fixed 100 in the same dp unit as the width above. The width is the full
        // screen converted to dp, e.g. 1080 px at density 2.75 gives 392.7, which truncates to
        // 392.
        val dialogHeight = 100

        // Orientation uses an exact SDK_INT == O test, so only API 26 gets
        // SCREEN_ORIENTATION_BEHIND and API 27 already gets sensor portrait. The slogan color has
        // zero alpha, so the slogan text is configured but not visible.
        helper.setAuthUIConfig(
            AuthUIConfig.Builder()
            .setAppPrivacyOne("《隐私协议》", "https://www.yunfan.example/xy/android_prv.html")
            .setAppPrivacyTwo("《用户协议》", "https://www.yunfan.example/xy/user.html")
            .setAppPrivacyColor(uncheckColor, defaultColor)                                       //配置隐私栏基准色调，前者为普通文字的颜色，后者为可点击文字的颜色
            .setUncheckedImgPath("login_uncheck")                               //配置用户协议按钮的样式
            .setCheckedImgPath("login_check")                                   //配置用户协议按钮勾选时的图片，主要与上个方法配套使用
            .setProtocolGravity(Gravity.LEFT)                                         //协议对齐方式
            .setProtocolLayoutGravity(Gravity.CENTER_VERTICAL)                        //协议栏相对屏幕居中位置
            .setCheckBoxHeight(16)                                                      //配置复选框的高度
            .setCheckBoxWidth(16)
            .setPrivacyOffsetY(392)
            .setPrivacyBefore("登录即同意云帆")
            .setPrivacyEnd("使用本手机号登录")
            .setNavReturnImgPath("login_back")
            .setLogBtnToastHidden(true)
            .setStatusBarColor(backGroundColor)
            .setLightColor(true)
            .setWebNavTextSizeDp(20)
            .setAuthPageActIn("in_activity", "out_activity")
            .setAuthPageActOut("in_activity", "out_activity")
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")
            .setScreenOrientation(orientation)
            .setNavColor(backGroundColor)
            .setNavText("")
            .setWebNavColor(Color.WHITE)
            .setStatusBarHidden(false)
            .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE)
            .setNavReturnImgHeight(20)
            .setNavReturnImgWidth(20)
            .setPageBackgroundDrawable(context.resources.getDrawable(R.drawable.shape_bg))
            .setNumberColor(Color.parseColor("#222222"))
            .setNumFieldOffsetY(174)
            .setNumberSizeDp(32)
            .setSloganText("阿里云提供认证服务")
            .setSloganTextColor(Color.parseColor("#00000000"))
            .setLogBtnText("本机号码一键登录")
            .setLogBtnTextColor(Color.parseColor("#ffffff"))
            .setLogBtnOffsetY(279)
            .setLogBtnHeight(42)
            .setLogBtnBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.shape_login))
            .setSwitchAccHidden(true)
            .setPrivacyAlertIsNeedShow(true)
            // 隐私弹窗中的"同意"按钮是否自动勾选并登录
            .setPrivacyAlertIsNeedAutoLogin(true)
            // 设置是否显示弹窗蒙层
            .setPrivacyAlertMaskIsNeedShow(true)
            // 设置弹窗背景颜色
            .setPrivacyAlertBackgroundColor(Color.WHITE)
            // 设置弹窗蒙层透明度
            .setPrivacyAlertMaskAlpha(0.2f)
            .setPrivacyAlertAlignment(Gravity.BOTTOM)
            // 设置弹窗宽度
            .setPrivacyAlertWidth(screenWidth)
            // 设置弹窗高度
            .setPrivacyAlertHeight(dialogHeight)
            // 设置弹窗各个圆角
            .setPrivacyAlertCornerRadiusArray(intArrayOf(16, 16, 0, 0))
            // 设置弹窗标题内容
            .setPrivacyAlertTitleContent("请阅读并同意以下条款")
            // 设置弹窗标题字体大小，单位:sp
            .setPrivacyAlertTitleTextSize(18)
            // 设置弹窗标题文字颜色
            .setPrivacyAlertTitleColor(Color.BLACK)
            // 设置弹窗隐私栏内容时,内容文字大小,单位:sp
            .setPrivacyAlertContentTextSize(15)
            // 设置弹窗隐私栏文字基准颜色
            .setPrivacyAlertContentColor(defaultColor)
            // 设置弹窗隐私栏左右边距,单位:dp
            .setPrivacyAlertContentHorizontalMargin(25)

            // 设置弹窗隐私栏垂直边距,单位:dp
            .setPrivacyAlertContentVerticalMargin(30)
            .setPrivacyAlertBtnHeigth(50)
            // 设置弹窗按钮宽度,单位:dp
            .setPrivacyAlertBtnWidth(300)

            // 设置弹窗按钮背景
            .setPrivacyAlertBtnBackgroundImgDrawable(
                ContextCompat.getDrawable(context, R.drawable.shape_login)
            )
            // 设置弹窗按钮文字颜色
            .setPrivacyAlertBtnTextColor(Color.WHITE)
            .create())
    }

    /**
     * Besides replying, this ends the session because clearAuthListeners nulls authHelper. Any
     * dismissAuthPage call must therefore come before this one, or it finds no helper to quit.
     */
    fun completePendingLogin(code: String, message: String) {
        // The result is posted to the main looper and then dropped, so one login call gets one
        // reply. Auth listeners are cleared even when no login is pending.
        pendingLoginResult?.let { result ->
            handler.post(SwitchTask(result, 0, code, message))
            // Cleared inside let, so a second call finds null and posts no second reply.
            pendingLoginResult = null
        }
        clearAuthListeners()
    }

    /**
     * super runs first so the engine's standard setup happens before the custom channels are
     * added. Every handler receives this activity, which lets it set authHelper and the pending
     * results that the callbacks below complete. Channel names must match the Dart side exactly.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        //注册微信事件监听
        Log.i("WeChatPay", "WeChat SDK init: registering EventChannel(com.example.my_muke/wechat_pay_callback) ...")
        // postWechatPayResult only delivers while the companion wechatEventSink is non-null.
        // Nothing in this class assigns that field.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.my_muke/wechat_pay_callback").setStreamHandler(WxEventStreamHandler())

        //1.设备id 2.微信支付 3.支付宝 4.运营商SDK 5.通知权限 6.相册选择 7.应用信息
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.my_muke/device_info").setMethodCallHandler(NativeChannelHandler(this,1))

        // The selectors are not in channel order: alipay gets 3 and wechat_pay gets 2, matching
        // the numbered list above.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.my_muke/alipay").setMethodCallHandler(NativeChannelHandler(this,3))

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.my_muke/wechat_pay").setMethodCallHandler(NativeChannelHandler(this,2))

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.my_muke/ali_auth").setMethodCallHandler(NativeChannelHandler(this,4))

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.my_muke/media_selector").setMethodCallHandler(NativeChannelHandler(this,6))

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.my_muke/app_info").setMethodCallHandler(
            AppInfoHandler(this, 7))

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.example.my_muke/notification_permission").setMethodCallHandler(NativeChannelHandler(this,5))
    }

    /**
     * Failures are only logged. authHelper stays set, so clearAuthListeners is still needed to
     * release the session.
     */
    fun dismissAuthPage() {
        try {
            authHelper?.quitLoginPage()
        } catch (e: Exception) {
            Log.e("AliAuth", "quitLoginPage error", e)
        }
    }

    /**
     * Detaches both listeners before dropping the reference. Exceptions are swallowed so the null
     * assignment always runs.
     */
    fun clearAuthListeners() {
        try {
            authHelper?.setAuthListener(null)
            authHelper?.setUIClickListener(null)
        } catch (_: Exception) {}
        authHelper = null
    }

    /**
     * Copies a picked image or video into the shared media collection. It returns false when the
     * type is unknown or not image/video, or when the insert fails. When the copy fails it throws,
     * after deleting the row it just inserted.
     */
    @Throws(IOException::class)
    fun saveToGallery(uri: Uri): Boolean {
        val resolver = contentResolver
        // The MIME type decides both the target collection and the fallback file extension, so
        // content without a type is rejected here.
        val mimeType = resolver.getType(uri) ?: return false
        val isImage = mimeType.startsWith("image/")
        val isVideo = mimeType.startsWith("video/")
        if (!isImage && !isVideo) return false
        
        // 从 MediaStore 获取原始文件名（如 IMG_xxxx.jpg），回退使用时间戳
        var originalName: String? = null
        // Only DISPLAY_NAME is read from the full projection. getColumnIndex returns -1 when the
        // column is absent, and that leaves the name null.
        resolver.query(
            uri,
            null, null, null, null
        )?.use { cursor ->
            val nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)
            if (nameIndex >= 0 && cursor.moveToFirst()) {
                originalName = cursor.getString(nameIndex)
            }
        }
        // Fallback example: for "image/jpeg", split gives "jpeg", so the name becomes
        // imported_<current millis>.jpeg.
        val fileName = originalName
            ?: "imported_${System.currentTimeMillis()}.${mimeType.split("/").last()}"
        
        val relativePath = if (isImage) {
            Environment.DIRECTORY_PICTURES + "/Yunfan"
        } else {
            Environment.DIRECTORY_MOVIES + "/Yunfan"
        }
        
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            // RELATIVE_PATH and IS_PENDING exist only from API 29. Older versions store the file
            // at the collection's default location without the subfolder. IS_PENDING = 1 keeps the
            // new item hidden from other apps until it is reset below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        
        // VOLUME_EXTERNAL_PRIMARY only exists from API 29, so older versions use the
        // EXTERNAL_CONTENT_URI constants instead.
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isImage) MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }
        
        // A null insert means no row was created, so there is nothing to clean up before returning
        // false.
        val outputUri = resolver.insert(collection, values) ?: return false
        
        try {
            resolver.openInputStream(uri)?.use { input ->
                resolver.openOutputStream(outputUri)?.use { output ->
                    input.copyTo(output)
                }
            }
        } catch (e: Exception) {
            // 复制失败时删除已插入的条目
            try { resolver.delete(outputUri, null, null) } catch (_: Exception) {}
            // Rethrown so the caller sees the copy error instead of a false result.
            throw e
        }
        
        // values is cleared first so the update writes only IS_PENDING = 0, which publishes the
        // finished item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear()
            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(outputUri, values, null, null)
        }
        
        return true
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_GET_MEDIA) {
            // Taken and cleared before any branch, so every path below answers this reply at most
            // once and a later result cannot reuse it.
            val result = pendingPickResult
            pendingPickResult = null
            if (resultCode == RESULT_OK && data != null) {
                val uris = mutableListOf<Uri>()
                // For a multi-select, clipData holds every item and data.data is ignored. The
                // single URI is used only when clipData is null.
                data.clipData?.let { clip ->
                    for (i in 0 until clip.itemCount) {
                        uris.add(clip.getItemAt(i).uri)
                    }
                } ?: data.data?.let { uris.add(it) }

                // An empty pick still reports success, with pickedCount 0, so Dart can tell
                // "nothing picked" apart from an error.
                if (uris.isEmpty()) {
                    result?.success(mapOf("success" to true, "pickedCount" to 0))
                    return
                }

                uris.forEach { uri ->
                    try {
                        // Asks for long-lived read access on each URI. Providers that offer no
                        // persistable grant throw, and that is ignored so the remaining URIs and
                        // the copy still run.
                        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } catch (_: Exception) {
                    }
                }

                // The work runs on a new thread so copying does not block the UI. The reply is
                // passed along and left to that task.
                Thread(SwitchTask(uris, this, result)).start()
            } else {
                // Cancel and missing data are reported the same way as an empty pick.
                result?.success(mapOf("success" to true, "pickedCount" to 0))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the transparent status bar, LAYOUT_FULLSCREEN below lets the Flutter content draw
        // under it, and LIGHT_STATUS_BAR asks for dark icons. API 30 and later delegate this to
        // SystemBars instead of the deprecated flags.
        window.statusBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SystemBars.applyLightStatusBar(window)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Always reports success and leaves the judgement to Dart. For example, two permissions
        // requested with one granted gives grantedCount 1 and totalCount 2.
        if (requestCode == REQUEST_READ_MEDIA_PERMISSION) {
            val result = pendingPickResult
            pendingPickResult = null
            val grantedCount = grantResults.count { it == PackageManager.PERMISSION_GRANTED }
            result?.success(mapOf(
                "success" to true, 
                "via" to "permission_reselect",
                "grantedCount" to grantedCount,
                "totalCount" to grantResults.size
            ))
        }
    }

    companion object {

        /**
         * Request codes the result callbacks filter on. They must stay distinct and match the
         * codes used when the picker or permission request is launched.
         */
        const val REQUEST_GET_MEDIA = 10086
        const val REQUEST_READ_MEDIA_PERMISSION = 10087
        
        /**
         * Static so the static postWechatPayResult can reach the main thread without an activity
         * instance.
         */
        @JvmField
        val mainHandler = Handler(Looper.getMainLooper())

        /**
         * The text is used only for logging, and EventTask receives the raw errCode. Codes outside
         * 0 to -5 log as "UNKNOWN" but are still forwarded.
         */
        @JvmStatic
        fun postWechatPayResult(errCode: Int) {
            val msg = when(errCode) {
                 0 -> "SUCCESS 支付成功"
                -1 -> "ERROR_COMM 普通错误 (可能签名/包名/AppID不匹配)"
                -2 -> "ERROR_USER_CANCEL 用户取消"
                -3 -> "ERROR_SENT_FAILED 发送失败"
                -4 -> "ERROR_AUTH_DENIED 授权失败"
                -5 -> "ERROR_UNSUPPORT 不支持"
                else -> "UNKNOWN"
            }
            // While the sink is null the result is logged and dropped, not queued.
            Log.i("WeChatPay", "WeChat pay callback ===> errCode=$errCode ($msg), wxEventSink=${if (wechatEventSink != null) "ready" else "NULL!"}")
            wechatEventSink?.let {
                mainHandler.post(EventTask(errCode, 0, it))
            } ?: run {
                Log.w("WeChatPay", "wxEventSink is null, cannot post result errCode=$errCode ($msg)")
            }
        }

        /**
         * Static so the static pay callback can reach it. Posting through mainHandler keeps sink
         * calls on the main thread.
         */
        @JvmField
        var wechatEventSink: EventChannel.EventSink? = null

        @JvmStatic
        fun getMediaTypes(selectImage: Boolean, selectVideo: Boolean): ArrayList<String> {
            val types = ArrayList<String>()
            if (selectImage) types.add("image/*")
            if (selectVideo) types.add("video/*")
            if (types.isEmpty()) types.add("image/*")
            return types
        }

        /**
         * Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
         * example, 42 dp at density 2.625 gives 110.25 + 0.5 = 110.75, which becomes 110.
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Int): Int {
            val scale = context.resources.displayMetrics.density
            return (dp * scale + 0.5f).toInt()
        }

        /**
         * 从 String、Map 或 JSONObject 中提取订单字符串。
         */
        @JvmStatic
        fun extractOrderString(value: Any?): String? {
            // Returns null for blank strings and unsupported types. Otherwise it returns the first
            // non-empty value found under the listed keys, searched in list order, or else the
            // input as text.
            when (value) {
                is String -> {
                    val s = value.trim()
                    if (s.isEmpty()) return null
                    // Text starting with "[" fails JSONObject parsing and falls through, so an
                    // array string is returned unchanged after trimming.
                    if (s.startsWith("{") || s.startsWith("[")) {
                        try {
                            val json = JSONObject(s)
                            return extractOrderString(json)
                        } catch (_: Exception) { }
                    }
                    return s
                }
                is Map<*, *> -> {
                    val orderKeys = listOf(
                        "orderInfo", "orderString", "orderStr",
                        "order_info", "order_string", "payString",
                        "payInfo", "signStr", "sign_str", "data"
                    )
                    // The first pass takes direct non-empty string values only. The second pass
                    // recurses into nested values, so {"data": {"orderInfo": "abc"}} yields "abc".
                    for (key in orderKeys) {
                        (value[key] as? String)?.takeIf { it.isNotEmpty() }?.let { return it }
                    }
                    for (key in orderKeys) {
                        val sub = value[key]
                        if (sub != null) {
                            val extracted = extractOrderString(sub)
                            if (!extracted.isNullOrEmpty()) return extracted
                        }
                    }
                    // When no key matches, the whole map is serialized as JSON text. It returns
                    // null only if that conversion throws.
                    return try { JSONObject(value).toString() } catch (_: Exception) { null }
                }
                is JSONObject -> {
                    val orderKeys = listOf(
                        "orderInfo", "orderString", "orderStr",
                        "order_info", "order_string", "payString",
                        "payInfo", "signStr", "sign_str", "data"
                    )
                    // Unlike the Map branch, optString turns non-string values into text. A nested
                    // object under a key is therefore returned as its JSON text in this first
                    // loop, and the recursive loop runs only when every present key gave empty
                    // text.
                    for (key in orderKeys) {
                        if (value.has(key)) {
                            val v = value.optString(key)
                            if (v.isNotEmpty()) return v
                        }
                    }
                    for (key in orderKeys) {
                        if (value.has(key)) {
                            val sub = value.opt(key)
                            if (sub != null) {
                                val extracted = extractOrderString(sub)
                                if (!extracted.isNullOrEmpty()) return extracted
                            }
                        }
                    }
                    // Falls back to the whole object's JSON text, as the Map branch does.
                    return try { value.toString() } catch (_: Exception) { null }
                }
                else -> return null
            }
        }
    }
}
