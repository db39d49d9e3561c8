/*
 * Routes Flutter method-channel calls to native Android features, and the constructor's mode picks
 * which group of methods one instance answers: WeChat payment, device info, order-string payment,
 * phone-number login, notification and permission settings, or a media picker. Some calls answer
 * their MethodChannel.Result at once. Others hand it to a listener, a task or a MainActivity field
 * (pendingLoginResult, pendingPickResult), where an activity callback completes it later. The same
 * class also acts as the login page's UI click listener, turning SDK click codes into
 * completePendingLogin calls. Failures go back through result.success as status maps or false,
 * never result.error, so the Dart side must read the returned fields.
 */
package app.bridge.pay

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import mke.ziyoux.mkzy.AppConfig
import mke.ziyoux.mkzy.MainActivity

import org.json.JSONObject

/**
 * One instance serves one method-channel mode, picked by the mode value; onClick ignores mode
 * entirely. Unknown modes, including the 0 used for the login click listener, fall into the
 * gallery branch of onMethodCall.
 */
class NativeChannelHandler(
    private val activity: MainActivity,
    private val mode: Int
) : AuthUIControlClickListener, MethodChannel.MethodCallHandler {

    /**
     * Called by the auth SDK for clicks on the login page; only three code groups act, and any
     * other code, or a null code, does nothing after logging.
     */
    override fun onClick(code: String?, context: Context?, jsonString: String?) {
        // Stays false when jsonString is null, empty, not valid JSON or lacks the key, because the
        // catch below swallows parse errors.
        var isChecked = false
        try {
            if (!jsonString.isNullOrEmpty()) {
                val json = JSONObject(jsonString)
                isChecked = json.optBoolean("isChecked")
            }
        } catch (_: Exception) {
        }
        Log.d("AliAuth", "UIClick code=$code, isChecked=$isChecked")

        when (code) {
            "700001" -> {
                activity.dismissAuthPage()
                // Closes the page first, then answers the waiting login call with the fixed code
                // and marker pair, so Dart can tell this click apart from the cancel case below.
                activity.completePendingLogin("700002", "__SWITCH_SMS__")
            }
            "700002" -> {
                // Only logs; the pending login result is left open, so the caller keeps waiting
                // for a later click or listener callback.
                if (!isChecked) {
                    Log.d("AliAuth", "协议未勾选，SDK 会处理动画提示，忽略")
                }
            }
            "700010", "700011" -> {
                // Either code closes the page and completes the pending login with code "700000"
                // and an empty message.
                activity.dismissAuthPage()
                activity.completePendingLogin("700000", "")
            }
        }
    }

    /**
     * Dispatches first on mode and then on method name; within every mode an unrecognised method
     * name gets notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (mode) {
            2 -> { // WECHAT
                when (call.method) {
                    "pay" -> {
                        val appId = AppConfig.WECHAT_APP_ID
                        val payInfoRaw = call.argument<Any>("payInfo")
                        // Accepts payInfo either as a platform-channel map or as a JSON object
                        // string; anything else, or a string that fails to parse, becomes null and
                        // takes the failure reply below.
                        val payInfo: Map<String, Any?>? = when (payInfoRaw) {
                            is Map<*, *> -> payInfoRaw as Map<String, Any?>
                            is String -> try {
                                val json = JSONObject(payInfoRaw)
                                val map = HashMap<String, Any?>()
                                val keys = json.keys()
                                while (keys.hasNext()) {
                                    val k = keys.next()
                                    // Only top-level keys are copied and nested objects stay
                                    // JSONObject values. A JSON null comes back as
                                    // JSONObject.NULL, whose toString is "null", so it is not
                                    // empty for the check below.
                                    map[k] = json.opt(k)
                                }
                                map
                            } catch (e: Exception) {
                                Log.e("WeChatPay", "parse payInfo string failed", e)
                                null
                            }
                            else -> null
                        }
                        if (payInfo == null) {
                            result.success(mapOf(
                                "resultStatus" to "FAILED",
                                "memo" to "支付参数解析失败",
                                "result" to "",
                                "launched" to false
                            ))
                            return
                        }
                        // Dart-side keys map onto PayReq fields, with "package" going to
                        // packageValue and "paySign" to sign. Missing keys become empty strings,
                        // and numbers are stringified, so a timeStamp of 12345 becomes "12345".
                        val req = PayReq().apply {
                            this.appId = appId
                            this.partnerId = payInfo["partnerId"]?.toString() ?: ""
                            this.prepayId = payInfo["prepayId"]?.toString() ?: ""
                            this.nonceStr = payInfo["nonceStr"]?.toString() ?: ""
                            this.timeStamp = payInfo["timeStamp"]?.toString() ?: ""
                            this.packageValue = payInfo["package"]?.toString() ?: ""
                            this.sign = payInfo["paySign"]?.toString() ?: ""
                        }
                        Log.w("WeChatPay", "WeChat pay params incomplete: partnerId=${req.partnerId}, prepayId=${req.prepayId}, nonceStr=${req.nonceStr}, timeStamp=${req.timeStamp}, sign=${req.sign}")
                        // packageValue is not part of this emptiness check; it is left to
                        // checkArgs below.
                        if (req.partnerId.isEmpty() || req.prepayId.isEmpty() || req.nonceStr.isEmpty() || req.timeStamp.isEmpty() || req.sign.isEmpty()) {
                            // Logs only whether each field is present, not the field values.
                            Log.w("WeChatPay", "WeChat pay params incomplete: partnerId=${req.partnerId.isNotEmpty()}, prepayId=${req.prepayId.isNotEmpty()}, nonceStr=${req.nonceStr.isNotEmpty()}, timeStamp=${req.timeStamp.isNotEmpty()}, sign=${req.sign.isNotEmpty()}")
                            result.success(mapOf(
                                "resultStatus" to "FAILED",
                                "memo" to "支付参数不完整",
                                "result" to "",
                                "launched" to false
                            ))
                            return
                        }
                        try {
                            // A fresh API object is created and registered with the configured app
                            // id on every pay call.
                            val api = WXAPIFactory.createWXAPI(activity, appId).apply {
                                registerApp(appId)
                            }
                            // The installed check runs before checkArgs, so a missing app is
                            // reported even when the parameters would also fail validation.
                            if (!api.isWXAppInstalled) {
                                result.success(mapOf(
                                    "resultStatus" to "FAILED",
                                    "memo" to "未安装微信，请先安装微信客户端",
                                    "result" to "",
                                    "launched" to false
                                ))
                                return
                            }
                            // The SDK's own validation of the request; failing it answers FAILED
                            // without sending anything.
                            if (!req.checkArgs()) {
                                Log.w("WeChatPay", "WeChat pay req.checkArgs() failed")
                                result.success(mapOf(
                                    "resultStatus" to "FAILED",
                                    "memo" to "支付参数校验失败",
                                    "result" to "",
                                    "launched" to false
                                ))
                                return
                            }
                            // sendReq reports only whether the request was handed to WeChat.
                            // LAUNCHED therefore means WeChat was opened, and no payment outcome
                            // comes back through this call.
                            val sent = api.sendReq(req)
                            // Only the first eight characters of prepayId are logged.
                            Log.i("WeChatPay", "WeChat pay sendReq: appId=${req.appId}, partnerId=${req.partnerId}, prepayId=${req.prepayId.take(8)}..., sent=$sent")
                            if (sent) {
                                result.success(mapOf(
                                    "resultStatus" to "LAUNCHED",
                                    "memo" to "",
                                    "result" to "",
                                    "launched" to true
                                ))
                            } else {
                                result.success(mapOf(
                                    "resultStatus" to "FAILED",
                                    "memo" to "拉起微信支付失败",
                                    "result" to "",
                                    "launched" to false
                                ))
                            }
                        } catch (e: Exception) {
                            // Any exception from creating, registering or sending is reported as
                            // FAILED, with the exception message put into memo.
                            Log.e("WeChatPay", "WeChat pay exception", e)
                            result.success(mapOf(
                                "resultStatus" to "FAILED",
                                "memo" to "调用微信支付失败: ${e.message}",
                                "result" to "",
                                "launched" to false
                            ))
                        }
                    }
                    else -> result.notImplemented()
                }
            }

            1 -> { // DEVICE
                when (call.method) {
                    "getDeviceInfo" -> {
                        // A null ANDROID_ID becomes an empty string and surrounding whitespace is
                        // trimmed; brand and model are likewise never null in the reply.
                        val androidId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)?.trim().orEmpty()
                        val brand = Build.BRAND.orEmpty()
                        val model = Build.MODEL.orEmpty()
                        result.success(mapOf("androidId" to androidId, "brand" to brand, "model" to model))
                    }
                    else -> result.notImplemented()
                }
            }

            3 -> { // PAYMENT
                when (call.method) {
                    "pay" -> {
                        val payInfoRaw = call.argument<Any>("payInfo")
                        // An empty or null order string, whatever the raw payInfo type was, is
                        // answered as a parse failure without starting any work.
                        val orderInfo = MainActivity.extractOrderString(payInfoRaw)
                        if (orderInfo.isNullOrEmpty()) {
                            Log.w("Alipay", "Alipay orderInfo is empty, payInfoRaw type: ${payInfoRaw?.javaClass?.simpleName}")
                            result.success(mapOf(
                                "resultStatus" to "FAILED",
                                "memo" to "支付参数解析失败",
                                "result" to "",
                                "launched" to false
                            ))
                            return
                        }
                        Log.i("Alipay", "Alipay orderInfo length: ${orderInfo.length}, invoking PayTask on background thread")
                        // The result is passed to SwitchTask on a new thread, and this branch
                        // returns without answering, so the channel call stays open until that
                        // task replies.
                        Thread(SwitchTask(activity, orderInfo, result)).start()
                    }
                    else -> result.notImplemented()
                }
            }

            4 -> { // LOGIN
                when (call.method) {
                    "checkEnv" -> {
                        try {
                            // On this path the answer normally comes from EnvCheckListener, which
                            // holds the result; this code answers directly only for empty sdkInfo
                            // or an exception.
                            val sdkInfo = call.argument<String>("sdkInfo").orEmpty()
                            if (sdkInfo.isEmpty()) {
                                Log.w("AliAuth", "checkEnv: sdkInfo is empty")
                                result.success(false)
                                return
                            }
                            val tokenHelper = PhoneNumberAuthHelper.getInstance(activity.applicationContext, EnvCheckListener(activity, result))
                            // SDK logging is turned off here, while the login path below turns it
                            // on.
                            tokenHelper.reporter.setLoggerEnable(false)
                            tokenHelper.setAuthSDKInfo(sdkInfo)
                            tokenHelper.checkEnvAvailable(2)
                        } catch (e: Exception) {
                            Log.e("AliAuth", "checkEnv error", e)
                            result.success(false)
                        }
                    }
                    "login" -> {
                        // Missing or empty sdkInfo answers a failure map directly, before
                        // pendingLoginResult is touched, so any earlier pending login call is left
                        // in place.
                        val sdkInfo = call.argument<String>("sdkInfo").orEmpty()
                        if (sdkInfo.isEmpty()) {
                            Log.w("AliAuth", "login: sdkInfo is empty")
                            result.success(mapOf("success" to false, "code" to "", "message" to "Android SDK 尚未配置 sdkInfo"))
                            return
                        }
                        // Stored before SDK setup, so AliAuthListener, the click listener or the
                        // catch below can complete it through completePendingLogin. Any earlier
                        // pending call is overwritten.
                        activity.pendingLoginResult = result
                        try {
                            // A new AliAuthListener is attached for each login, and the helper is
                            // kept on the activity, where later calls such as dismissAuthPage can
                            // reach it.
                            val tokenHelper = PhoneNumberAuthHelper.getInstance(activity.applicationContext, AliAuthListener(activity))
                            activity.authHelper = tokenHelper
                            tokenHelper.reporter.setLoggerEnable(true)
                            tokenHelper.setAuthSDKInfo(sdkInfo)
                            tokenHelper.setAuthPageUseDayLight(true)
                            tokenHelper.expandAuthPageCheckedScope(true)
                            tokenHelper.userControlAuthPageCancel()
                            tokenHelper.keepAuthPageLandscapeFullSreen(true)
                            // A second handler instance acts only as the click listener, so its
                            // mode of 0 never routes method calls.
                            tokenHelper.setUIClickListener(NativeChannelHandler(activity, 0))
                            // The activity's UI setup runs after the SDK flags and before
                            // getLoginToken, so the page is configured before it is shown.
                            activity.configureAuthUi(activity, tokenHelper)
                            tokenHelper.getLoginToken(activity, 5000)
                        } catch (e: Exception) {
                            Log.e("AliAuth", "login error", e)
                            // Setup failures complete the pending login with an empty code and a
                            // failure message instead of leaving it open.
                            activity.completePendingLogin("", "登录初始化失败")
                        }
                    }
                    "quitLoginPage" -> {
                        // Answers immediately. pendingLoginResult is not completed here.
                        activity.dismissAuthPage()
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }

            5 -> { // PERMISSION
                when (call.method) {
                    "isNotificationEnabled" -> {
                        try {
                            // Reports false if the check throws, so the caller always gets a
                            // boolean.
                            val enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled()
                            result.success(enabled)
                        } catch (e: Exception) {
                            Log.e("MainActivity", "isNotificationEnabled error", e)
                            result.success(false)
                        }
                    }
                    "openNotificationSettings" -> {
                        try {
                            val intent = Intent()
                            // Both branches use the app-notification settings action; older
                            // releases also get the package name and uid under the plain
                            // "app_package" and "app_uid" extra keys.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                            } else {
                                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                                intent.putExtra("app_package", activity.packageName)
                                intent.putExtra("app_uid", activity.applicationInfo.uid)
                            }
                            // NEW_TASK is added before starting the settings screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            Log.e("MainActivity", "openNotificationSettings error", e)
                        }
                        // Answers null whether or not the settings screen opened, since launch
                        // errors are only logged.
                        result.success(null)
                    }
                    "openAppPermissionSettings" -> {
                        try {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.parse("package:${activity.packageName}")
                            activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        } catch (e: ActivityNotFoundException) {
                            // Only ActivityNotFoundException is caught here; any other exception
                            // from startActivity propagates out of onMethodCall before a reply is
                            // sent.
                            e.printStackTrace()
                        }
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }

            else -> { // GALLERY
                // Receives mode 0 and any mode not matched above.
                when (call.method) {
                    "launchLimitedMediaSelector" -> {
                        // Only one picker request may be open at a time; a second call while one
                        // is pending gets busy and leaves the first untouched.
                        if (activity.pendingPickResult != null) {
                            result.success(mapOf("success" to false, "reason" to "busy"))
                            return
                        }
                        // The result is parked before any branching, so the permission path, the
                        // activity result or the launch-failure catch can all complete it.
                        activity.pendingPickResult = result
                        // Images are included unless the caller passes false, and videos are
                        // excluded unless the caller passes true.
                        val wantsImage = call.argument<Boolean>("includeImage") ?: true
                        val wantsVideo = call.argument<Boolean>("includeVideo") ?: false
                        // On Android 14 and later, when user-selected visual access is granted but
                        // full access is missing for a requested kind, permissions are requested
                        // instead of opening the picker.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            val hasVisual = ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                            ) == PackageManager.PERMISSION_GRANTED
                            if (hasVisual) {
                                // A kind that was not requested counts as granted. For example,
                                // wantsImage true, wantsVideo false and READ_MEDIA_IMAGES denied
                                // leads to a request for READ_MEDIA_IMAGES plus
                                // READ_MEDIA_VISUAL_USER_SELECTED.
                                val hasImagePerm = if (wantsImage) ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED else true
                                val hasVideoPerm = if (wantsVideo) ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED else true
                                if (!hasImagePerm || !hasVideoPerm) {
                                    val permissions = mutableListOf<String>()
                                    if (wantsImage) permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
                                    if (wantsVideo) permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
                                    permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                                    try {
                                        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), MainActivity.REQUEST_READ_MEDIA_PERMISSION)
                                        // Returns with pendingPickResult still set, leaving the
                                        // reply to the activity's handling of this request code.
                                        return
                                    } catch (e: Exception) {
                                        // If the permission request throws, execution falls
                                        // through and opens the picker anyway.
                                        Log.e("WeChatPay", "Limited permission request exception", e)
                                    }
                                }
                            }
                        }

                        // Android 13 and later use the system photo picker; older releases use the
                        // document picker with multiple selection.
                        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            Intent(MediaStore.ACTION_PICK_IMAGES).apply {
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                                try {
                                    // The platform's maximum pick count is requested, and any
                                    // failure to read or set it is ignored.
                                    putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, MediaStore.getPickImagesMaxLimit())
                                } catch (_: Exception) {
                                }
                                val types = MainActivity.getMediaTypes(wantsImage, wantsVideo)
                                // The photo picker takes only an image or video type; with no type
                                // set it offers both.
                                if (types.size == 1) {
                                    type = types.first()
                                } else {
                                    putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
                                }
                            }
                        } else {
                            val types = MainActivity.getMediaTypes(wantsImage, wantsVideo)
                            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                                addCategory(Intent.CATEGORY_OPENABLE)
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                                if (types.size == 1) {
                                    type = types.first()
                                } else {
                                    type = "*/*"
                                    putExtra(Intent.EXTRA_MIME_TYPES, types.toTypedArray())
                                }
                            }
                        }
                        try {
                            // The picked media arrive through the activity's result handling under
                            // REQUEST_GET_MEDIA, which is where pendingPickResult is expected to
                            // be answered.
                            activity.startActivityForResult(intent, MainActivity.REQUEST_GET_MEDIA)
                        } catch (e: Exception) {
                            Log.e("WeChatPay", "launchLimitedMediaSelector exception", e)
                            // pendingPickResult is cleared before replying, so a later launch is
                            // not rejected as busy after a failed start.
                            val pending = activity.pendingPickResult
                            activity.pendingPickResult = null
                            pending?.success(mapOf("success" to false, "reason" to (e.message ?: "exception")))
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }
}
